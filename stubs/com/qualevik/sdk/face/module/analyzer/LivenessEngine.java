// Stand-in for the face SDK's native passive-liveness engine (not served): keeps the last frame, judges nothing live.
package com.qualevik.sdk.face.module.analyzer;

import android.content.res.AssetManager;

public class LivenessEngine {
    private int frameWidth;
    private int frameHeight;
    private byte[] lastFrame;

    public LivenessEngine(AssetManager assets) {
    }

    public void setRotation(int rotation) {
    }

    public void setFrameHeight(int height) {
        this.frameHeight = height;
    }

    public void setFrameWidth(int width) {
        this.frameWidth = width;
    }

    public void setVersion(int version) {
    }

    public void setMode(int mode) {
    }

    public void stop() {
    }

    public void release() {
        lastFrame = null;
    }

    public void addSensorData(double x, double y, double z, long timestamp) {
    }

    /** Stores the RGBA frame; 0 means no face was found, the only answer without an engine. */
    public int processFrame(byte[] rgba, long timestamp) {
        lastFrame = rgba;
        return 0;
    }

    /** The last frame as RGB. */
    public byte[] getResultImage() throws LivenessException {
        if (lastFrame == null) {
            throw new LivenessException("no frame processed");
        }
        byte[] rgb = new byte[lastFrame.length / 4 * 3];
        for (int i = 0, j = 0; i + 3 < lastFrame.length; i += 4) {
            rgb[j++] = lastFrame[i];
            rgb[j++] = lastFrame[i + 1];
            rgb[j++] = lastFrame[i + 2];
        }
        return rgb;
    }

    public int getResultWidth() {
        return frameWidth;
    }

    public int getResultHeight() {
        return frameHeight;
    }

    public byte[] createTemplate(int quality) {
        return null;
    }

    public int evaluateTemplate(byte[] template) {
        return evaluate();
    }

    /** 1: not evaluated, as no face was tracked. */
    public int evaluate() {
        return 1;
    }

    public double getScore() {
        return 0.0;
    }
}
