// Stand-in for the face SDK (com.qualevik.sdk, not served): base of the frame analyzer modules.
package com.qualevik.sdk.face.module;

import android.os.Bundle;

import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.license.License;
import com.qualevik.sdk.face.util.TaskExecutor;

public abstract class Analyzer {

    public interface AnalyzerCallback {
        void onAnalyzerResult(Bundle result);
    }

    public abstract String getName();

    public abstract boolean isSupported(License license);

    public abstract void analyze(YUV input, Bundle sensors, AnalyzerCallback callback);

    public abstract Bundle analyze(YUV input, Bundle sensors);

    protected void onAnalysisStopped() {
    }

    public void onConfigurationChanged(Bundle bundle) {
    }

    public void reset() {
    }

    /** Runs the synchronous analysis in the background and hands its bundle to the callback. */
    protected void startAnalyzer(YUV input, Bundle sensors, AnalyzerCallback callback) {
        TaskExecutor.submit(() -> {
            callback.onAnalyzerResult(analyze(input, sensors));
            return null;
        });
    }
}
