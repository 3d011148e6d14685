package meldetec.acuity.mobile.testing;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * The host's cameras (the device has none). The front camera, as CameraX hands it to the app: while an ImageAnalysis is
 * bound, its analyzer gets a 720x1280 YUV_420_888 frame every 50 ms (the next once the last is closed); a picture is
 * the same scene as JPEG. The scene: a bright, textured oval (a face) on a dark background. The back camera, as
 * android.hardware.Camera hands it to the app: see {@link Back}.
 */
public final class HostCamera {
    static final int WIDTH = 720, HEIGHT = 1280;
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "host-camera");
        thread.setDaemon(true);
        return thread;
    });
    private static ScheduledFuture<?> stream;
    /** The scene never changes: each format's planes are made once; a frame reads them through its own views. */
    private static final ByteBuffer[] YUV = planes(ImageFormat.YUV_420_888, WIDTH, HEIGHT), JPEG = planes(ImageFormat.JPEG, WIDTH, HEIGHT);

    private HostCamera() {
    }

    /** The scene the lens sees, ARGB. */
    static int[] scene(int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - w / 2.0) / (w / 4.0), dy = (y - h / 2.0) / (h * 0.22);
                argb[y * w + x] = dx * dx + dy * dy > 1 ? 0xFF202020 : (x % 4 < 2 ? 0xFFC09070 : 0xFFE8C0A0);
            }
        }
        return argb;
    }

    /** The scene as the planes of a frame: Y, U and V (YUV_420_888, BT.601), or the JPEG bytes. */
    static ByteBuffer[] planes(int format, int w, int h) {
        int[] argb = scene(w, h);
        if (format == ImageFormat.JPEG) {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, argb, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new ByteBuffer[]{ByteBuffer.wrap(out.toByteArray())};
        }
        byte[] yp = new byte[w * h], up = new byte[w * h / 4], vp = new byte[w * h / 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                yp[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    up[y / 2 * w / 2 + x / 2] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    vp[y / 2 * w / 2 + x / 2] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return new ByteBuffer[]{ByteBuffer.wrap(yp), ByteBuffer.wrap(up), ByteBuffer.wrap(vp)};
    }

    /** Binding: the front camera is there; a bound ImageAnalysis gets frames until unbound or its owner is destroyed. */
    @Implements(ProcessCameraProvider.class)
    public static class Provider {
        @Implementation
        protected boolean hasCamera(CameraSelector selector) {
            return selector.getLensFacing() == null || selector.getLensFacing() == CameraSelector.LENS_FACING_FRONT;
        }

        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis) {
                    Analysis analysis = Shadow.extract(useCase);
                    stop();
                    ScheduledFuture<?> bound = stream = clock.scheduleWithFixedDelay(analysis::frame, 0, 50, TimeUnit.MILLISECONDS);
                    owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                        @Override
                        public void onDestroy(@NonNull LifecycleOwner owner) {
                            bound.cancel(false);
                        }
                    });
                }
            }
            return null;
        }

        @Implementation
        protected void unbindAll() {
            stop();
        }

        private static synchronized void stop() {
            if (stream != null) {
                stream.cancel(false);
            }
        }
    }

    /** The analyzer the app sets, and the frame it is working on. */
    @Implements(ImageAnalysis.class)
    public static class Analysis {
        private Executor executor;
        private ImageAnalysis.Analyzer analyzer;
        private final AtomicBoolean busy = new AtomicBoolean();

        @Implementation
        protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
            this.executor = executor;
            this.analyzer = analyzer;
        }

        @Implementation
        protected void clearAnalyzer() {
            analyzer = null;
        }

        private void frame() {
            ImageAnalysis.Analyzer target = analyzer;
            if (target != null && busy.compareAndSet(false, true)) {
                executor.execute(() -> target.analyze(new Frame(ImageFormat.YUV_420_888, () -> busy.set(false))));
            }
        }
    }

    /** A picture: the scene as JPEG, handed to the callback on its executor. */
    @Implements(ImageCapture.class)
    public static class Capture {
        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            clock.execute(() -> {
                Frame picture = new Frame(ImageFormat.JPEG, () -> { });
                executor.execute(() -> callback.onCaptureSuccess(picture));
            });
        }
    }

    /**
     * The back camera (Robolectric's otherwise): while it previews, its preview callback gets an NV21 frame every 100 ms
     * on the main looper. The scene: white, with a QR code of {@link #shows} in the middle when that is set.
     */
    @Implements(android.hardware.Camera.class)
    public static class Back extends ShadowCamera {
        /** What the back camera shows: a QR code of this text, or nothing. */
        public static volatile String shows;
        private static ScheduledFuture<?> preview;

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            Handler main = new Handler(Looper.getMainLooper());
            stop();
            preview = clock.scheduleWithFixedDelay(() -> main.post(() -> {
                if (isPreviewing()) {
                    invokePreviewCallback(nv21(getParameters().getPreviewSize()));
                }
            }), 100, 100, TimeUnit.MILLISECONDS);
        }

        @Implementation
        @Override
        protected void stopPreview() {
            stop();
            super.stopPreview();
        }

        private static synchronized void stop() {
            if (preview != null) {
                preview.cancel(false);
            }
        }

        /** Between tests: the camera stops and shows nothing. */
        @Resetter
        public static void reset() {
            stop();
            shows = null;
        }

        private static byte[] nv21(android.hardware.Camera.Size size) {
            int w = size.width, h = size.height, side = Math.min(w, h) / 2;
            byte[] frame = new byte[w * h * 3 / 2];
            Arrays.fill(frame, 0, w * h, (byte) 255);
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
            String text = shows;
            if (text != null) {
                BitMatrix code;
                try {
                    code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
                } catch (WriterException e) {
                    throw new IllegalArgumentException(e);
                }
                for (int y = 0; y < code.getHeight(); y++) {
                    for (int x = 0; x < code.getWidth(); x++) {
                        if (code.get(x, y)) {
                            frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
                        }
                    }
                }
            }
            return frame;
        }
    }

    /** One frame of the camera, upright (rotation 0), as both CameraX's ImageProxy and the platform's Image. */
    static class Frame extends Image implements ImageProxy, ImageInfo {
        private final int format;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;
        private final Runnable onClose;
        private Rect crop = new Rect(0, 0, WIDTH, HEIGHT);

        Frame(int format, Runnable onClose) {
            this.format = format;
            this.onClose = onClose;
            ByteBuffer[] buffers = format == ImageFormat.JPEG ? JPEG : YUV;
            planes = new Plane[buffers.length];
            for (int i = 0; i < buffers.length; i++) {
                planes[i] = new Plane(buffers[i].duplicate(), buffers.length == 1 ? 0 : (i == 0 ? WIDTH : WIDTH / 2), buffers.length == 1 ? 0 : 1);
            }
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @NonNull
        @Override
        public Rect getCropRect() {
            return crop;
        }

        @Override
        public void setCropRect(Rect rect) {
            crop = rect;
        }

        @NonNull
        @Override
        public Plane[] getPlanes() {
            return planes.clone();
        }

        @Override
        public void close() {
            onClose.run();
        }

        @NonNull
        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public Image getImage() {
            return this;
        }

        @NonNull
        @Override
        public TagBundle getTagBundle() {
            return TagBundle.emptyBundle();
        }

        @Override
        public int getRotationDegrees() {
            return 0;
        }

        @Override
        public void populateExifData(@NonNull ExifData.Builder exifBuilder) {
        }

        /** A plane of the frame, for both interfaces. */
        static class Plane extends Image.Plane implements ImageProxy.PlaneProxy {
            private final ByteBuffer buffer;
            private final int rowStride;
            private final int pixelStride;

            Plane(ByteBuffer buffer, int rowStride, int pixelStride) {
                this.buffer = buffer;
                this.rowStride = rowStride;
                this.pixelStride = pixelStride;
            }

            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @NonNull
            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        }
    }
}
