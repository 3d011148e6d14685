// Stand-in for the face SDK (com.qualevik.sdk, not served): outcome of a face verification.
package com.qualevik.sdk.face;

public class RecognitionResult {
    private final float score;

    public RecognitionResult(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "RecognitionResult{score=" + score + "}";
    }
}
