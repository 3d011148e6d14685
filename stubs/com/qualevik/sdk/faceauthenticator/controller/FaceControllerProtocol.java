// Stand-in for the face SDK (com.qualevik.sdk, not served): the face controller the screens drive.
package com.qualevik.sdk.faceauthenticator.controller;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.controller.LockResult;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;

public interface FaceControllerProtocol {

    void startFaceCapture(int width, int height, FaceAnalysisListener analysisListener, CaptureCompleteListener completeListener);

    void stopFaceCapture();

    void setImageQualityChecker(ImageQualityChecker checker);

    void analyzeImage(YUV image);

    void resetRegistrationAttempts();

    void resumeRegistrationProcessing();

    void registerImage(YUV image, int rotation, EnrolResultListener listener);

    void authenticateImage(YUV image, int rotation, VerifyResultListener listener);

    enum LivenessType { BLINK, NONE, SERVER, PASSIVE, INITIALIZING, STARTED, TRACKING, ANALYZING, COMPLETED }

    interface ImageQualityChecker {
        boolean isQualityImage(Result result, ControllerConfiguration configuration);
    }

    interface FaceAnalysisListener {
        void onAlert(int alertCode);

        void onFailure(AuthenticatorError error, LockResult lockResult);

        void onLivenessEvent(LivenessEventInfo info);

        void onImageAnalyzed(YUV image, Result result, boolean goodQuality);
    }

    interface CaptureCompleteListener {
        void onCaptureComplete(CaptureCompleteResult result);
    }

    interface VerifyResultListener {
        void onVerifyResult(int errorCode, RecognitionResult result, YUV image);
    }

    interface EnrolResultListener {
        void onEnrolResult(int errorCode, Result result, YUV image);
    }

    interface ImageCaptureListener {
        void onImageCaptured(YUV image);
    }

    class LivenessEventInfo {
        private final LivenessType type;
        private final YUV image;
        private final boolean complete;

        public LivenessEventInfo(LivenessType type, YUV image, boolean complete) {
            this.type = type;
            this.image = image;
            this.complete = complete;
        }

        @Override
        public String toString() {
            return "LivenessEventInfo{" + type + ", complete=" + complete + "}";
        }
    }
}
