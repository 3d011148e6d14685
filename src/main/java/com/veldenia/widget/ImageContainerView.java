/*
 * Displays raw 4-byte-per-pixel frames taken from ImageContainer objects. setImageContainer copies
 * each frame into a shared buffer under a lock and posts message 0 to a main-looper handler.
 * handleMessage then copies that buffer into previewBmp, mirrors it if a matrix is set, and shows
 * a new bitmap. The buffer and bitmap are sized from the first frame and reused for every later
 * frame.
 */
package com.veldenia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.veldenia.smma.ImageContainer;

import java.nio.ByteBuffer;

public class ImageContainerView extends AppCompatImageView implements Handler.Callback {
    /**
     * Bytes per pixel, matching the ARGB_8888 preview bitmap.
     */
    static final int numPreviewChannels = 4;

    protected ByteBuffer previewBuffer;
    protected byte[] previewBytes;
    protected Bitmap previewBmp;
    protected Handler previewHandler = new Handler(Looper.getMainLooper(), this);
    protected Matrix previewMatrix;
    private final Object previewLock = new Object();

    public ImageContainerView(Context context) {
        this(context, null);
    }

    public ImageContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected static Matrix makeMirrorMatrix() {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return matrix;
    }

    void allocPreviewBuffer(final int width, final int height) {
        // For example, 640x480 frames need 640 x 480 x 4 = 1,228,800 bytes.
        int size = width * height * numPreviewChannels;
        previewBuffer = ByteBuffer.allocate(size);
        // Marks position 0, so each reset() after a put or copy returns the buffer to its start.
        previewBuffer.mark();
        previewBytes = previewBuffer.array();

        previewBmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if(msg.what == 0) {

            // The copy and the reset share the lock with the producer's put, so a frame cannot be
            // overwritten halfway through a copy. Each message shows the buffer's contents at the
            // time it is handled, which may already be a newer frame.
            synchronized (previewLock) {
                previewBmp.copyPixelsFromBuffer(previewBuffer);
                previewBuffer.reset();
            }
            final Bitmap m = previewBmp;
            // Builds a new bitmap for every frame; filtering is on only when a mirror matrix is
            // set.
            Bitmap sourceBmp = Bitmap.createBitmap(m, 0, 0, m.getWidth(), m.getHeight(), previewMatrix, previewMatrix != null);
            setImageBitmap(sourceBmp);

        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    public void setImageContainer(ImageContainer imageContainer){
        // Only the first frame sets the size. A later frame with more data than the buffer makes
        // put throw BufferOverflowException.
        if(previewBytes == null) {
            allocPreviewBuffer(imageContainer
                    .getImageDescriptor()
                    .getCols(), imageContainer
                    .getImageDescriptor()
                    .getRows());

        }
        synchronized (previewLock) {
            previewBuffer.put(imageContainer.getData());
            previewBuffer.reset();
        }

        previewHandler.sendMessage(previewHandler.obtainMessage(0));
    }

    public void setMirrored(boolean mirrored) {
        // preScale(-1, 1) flips frames horizontally; the change applies from the next frame shown.
        previewMatrix = mirrored ? makeMirrorMatrix() : null;
    }
}
