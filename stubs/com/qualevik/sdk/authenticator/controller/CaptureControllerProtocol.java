// Stand-in for the face SDK (com.qualevik.sdk, not served): the capture controller a face capture reports to.
package com.qualevik.sdk.authenticator.controller;

public interface CaptureControllerProtocol extends ControllerConfiguration {
    String getExtension(String key, String defaultValue);

    boolean getBooleanExtension(String key, boolean defaultValue);

    int getIntegerExtension(String key, int defaultValue);

    float getFloatExtension(String key, float defaultValue);

    void startCapture();

    void completeCaptureWithError(AuthenticatorError error);
}
