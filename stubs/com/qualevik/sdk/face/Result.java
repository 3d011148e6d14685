// Stand-in for the face SDK (com.qualevik.sdk, not served): an analysis result held in a Bundle.
package com.qualevik.sdk.face;

import android.graphics.Rect;
import android.os.Bundle;

public class Result {
    private final Bundle bundle;

    public Result(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** The stand-in has no motion sensors and takes the device as upright. */
    public boolean isDeviceUpright() {
        return bundle.getBoolean("result.device.upright", true);
    }

    public boolean isTrackingFace() {
        return bundle.getBoolean("result.face.tracking");
    }

    public Result deepCopy() {
        return new Result(new Bundle(bundle));
    }

    public QualityResult getQualityResult() {
        return new QualityResult();
    }

    public class QualityResult {
        public Bundle getBundle() {
            return bundle;
        }

        public Rect getFaceRectangle() {
            Rect rect = bundle.getParcelable("result.face.rect");
            return rect == null ? new Rect() : rect;
        }

        public boolean hasAcceptableQuality() {
            return isTrackingFace() && hasAcceptableExposure() && hasAcceptableSharpness() && hasUniformLighting();
        }

        public boolean hasUniformLighting() {
            return bundle.getBoolean("result.lighting.uniform");
        }

        public boolean hasAcceptableExposure() {
            return bundle.getInt("result.exposure.score") >= 24;
        }

        public boolean hasAcceptableSharpness() {
            return bundle.getInt("result.sharpness.score") >= 30;
        }

        public boolean isFaceCentered() {
            return bundle.getBoolean("result.face.centered");
        }

        public float getScore() {
            return bundle.getFloat("result.quality.score");
        }

        public float getBestImageScore() {
            return getScore();
        }
    }
}
