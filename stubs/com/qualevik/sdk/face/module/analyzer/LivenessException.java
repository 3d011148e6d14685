// Stand-in for the face SDK (com.qualevik.sdk, not served): error of the liveness engine.
package com.qualevik.sdk.face.module.analyzer;

public class LivenessException extends Exception {
    public LivenessException(String message) {
        super(message);
    }
}
