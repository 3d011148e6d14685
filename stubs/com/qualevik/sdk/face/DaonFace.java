// Stand-in for the face SDK's native face engine (not served): measures exposure, sharpness, lighting and the subject's box on the luma plane.
package com.qualevik.sdk.face;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.InputStream;

public class DaonFace {
    /** Alert raised when no subject stands out from the background. */
    public static final int ALERT_NO_FACE = 3;

    public interface AnalysisCallback {
        void onAnalysisResult(YUV yuv, Result result);
    }

    public interface AnalysisListener {
        void onAnalysis(Result result, YUV yuv);
    }

    public interface CodeListener {
        void onCode(Result result, int code);
    }

    private Bundle configuration = new Bundle();

    public DaonFace(Context context, int options) {
    }

    public DaonFace(Context context, int options, InputStream license) {
    }

    public void setConfiguration(Bundle configuration) {
        this.configuration = configuration;
    }

    public void setOptions(int options) {
    }

    public void setImageSize(int width, int height) {
    }

    public void reset() {
    }

    public void stop() {
    }

    public Analysis analyze(YUV image) {
        return new Analysis(measure(image), image);
    }

    /** Listeners get the result as soon as they are added: analysis runs synchronously. */
    public static class Analysis {
        private final Result result;
        private final YUV image;

        Analysis(Result result, YUV image) {
            this.result = result;
            this.image = image;
        }

        public Analysis addAnalysisListener(AnalysisListener listener) {
            listener.onAnalysis(result, image);
            return this;
        }

        public Analysis addAlertListener(CodeListener listener) {
            if (!result.isTrackingFace()) {
                listener.onCode(result, ALERT_NO_FACE);
            }
            return this;
        }

        public Analysis addStateChangedListener(CodeListener listener) {
            return this;
        }

        public Analysis addEventDetectedListener(CodeListener listener) {
            return this;
        }
    }

    /**
     * The subject is every pixel whose luma differs by more than 40 from the frame border's mean;
     * exposure, sharpness and lighting are measured inside its bounding box.
     */
    static Result measure(YUV image) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] y = image.getData();
        int border = Math.max(1, Math.min(w, h) / 20);
        long sum = 0, n = 0;
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                if (r < border || r >= h - border || c < border || c >= w - border) {
                    sum += y[r * w + c] & 0xff;
                    n++;
                }
            }
        }
        int background = (int) (sum / Math.max(1, n));
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int r = 0; r < h; r += 2) {
            for (int c = 0; c < w; c += 2) {
                if (Math.abs((y[r * w + c] & 0xff) - background) > 40) {
                    left = Math.min(left, c);
                    right = Math.max(right, c);
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                    count++;
                }
            }
        }
        Bundle b = new Bundle();
        boolean face = count * 400 > (w / 2) * (h / 2);
        Rect box = face ? new Rect(left, top, right + 1, bottom + 1) : new Rect(0, 0, w, h);
        long luma = 0, leftLuma = 0, rightLuma = 0, edges = 0, pixels = 0;
        for (int r = box.top; r < box.bottom; r++) {
            for (int c = box.left; c < box.right - 1; c++) {
                int v = y[r * w + c] & 0xff;
                luma += v;
                if (c < box.centerX()) leftLuma += v; else rightLuma += v;
                if (Math.abs(v - (y[r * w + c + 1] & 0xff)) > 8) edges++;
                pixels++;
            }
        }
        pixels = Math.max(1, pixels);
        int mean = (int) (luma / pixels);
        int exposure = 100 - Math.abs(mean - 128) * 100 / 128;
        int sharpness = (int) Math.min(100, edges * 100 / pixels);
        b.putBoolean("result.face.tracking", face);
        if (face) {
            b.putParcelable("result.face.rect", box);
        }
        b.putInt("result.exposure.score", exposure);
        b.putInt("result.sharpness.score", sharpness);
        b.putBoolean("result.lighting.uniform", Math.abs(leftLuma - rightLuma) * 2 / pixels < 40);
        b.putBoolean("result.face.centered", face && Math.abs(box.centerX() - w / 2) < w * 0.15 && Math.abs(box.centerY() - h / 2) < h * 0.15);
        b.putFloat("result.quality.score", face ? (exposure + sharpness) / 200f : 0f);
        return new Result(b);
    }
}
