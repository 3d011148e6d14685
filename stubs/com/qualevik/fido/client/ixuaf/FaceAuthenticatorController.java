// Stand-in for the FIDO client's face authenticator (not served): judges frames and the selfie with the face engine stand-in, then lets the client sign.
package com.qualevik.fido.client.ixuaf;

import android.os.Handler;
import android.os.Looper;

import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;

class FaceAuthenticatorController implements FaceControllerProtocol {
    static final int ERROR_QUALITY = 2009;
    static final int ERROR_MAX_ATTEMPTS = 2003;
    private static final int MAX_ATTEMPTS = 5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final DaonFace face;
    private final Runnable onAccepted;
    private ImageQualityChecker checker;
    private FaceAnalysisListener analysisListener;
    private CaptureCompleteListener completeListener;
    private int attempts;
    private boolean processing = true;

    FaceAuthenticatorController(DaonFace face, Runnable onAccepted) {
        this.face = face;
        this.onAccepted = onAccepted;
    }

    @Override
    public void startFaceCapture(int width, int height, FaceAnalysisListener analysisListener, CaptureCompleteListener completeListener) {
        face.setImageSize(width, height);
        this.analysisListener = analysisListener;
        this.completeListener = completeListener;
    }

    @Override
    public void stopFaceCapture() {
        CaptureCompleteListener listener = completeListener;
        analysisListener = null;
        completeListener = null;
        if (listener != null) {
            listener.onCaptureComplete(new CaptureCompleteResult("TerminateSuccess"));
        }
    }

    @Override
    public void setImageQualityChecker(ImageQualityChecker checker) {
        this.checker = checker;
    }

    /** The verdict reaches the listener on the main thread, as the screens that show it expect. */
    @Override
    public void analyzeImage(YUV image) {
        FaceAnalysisListener listener = analysisListener;
        if (listener != null) {
            face.analyze(image).addAnalysisListener((result, yuv) -> main.post(() -> listener.onImageAnalyzed(yuv, result, isQuality(result))));
        }
    }

    private boolean isQuality(Result result) {
        return checker != null ? checker.isQualityImage(result, null) : result.getQualityResult().hasAcceptableQuality();
    }

    @Override
    public void resetRegistrationAttempts() {
        attempts = 0;
    }

    @Override
    public void resumeRegistrationProcessing() {
        processing = true;
    }

    /** Rotation does not change the measures; 360 counts as 0. */
    @Override
    public void registerImage(YUV image, int rotation, EnrolResultListener listener) {
        Result[] result = new Result[1];
        face.analyze(image).addAnalysisListener((r, yuv) -> result[0] = r);
        int code = judge(result[0]);
        listener.onEnrolResult(code, result[0], image);
        if (code == 0) {
            onAccepted.run();
        }
    }

    @Override
    public void authenticateImage(YUV image, int rotation, VerifyResultListener listener) {
        Result[] result = new Result[1];
        face.analyze(image).addAnalysisListener((r, yuv) -> result[0] = r);
        int code = judge(result[0]);
        listener.onVerifyResult(code, new RecognitionResult(result[0].getQualityResult().getScore()), image);
        if (code == 0) {
            onAccepted.run();
        }
    }

    private int judge(Result result) {
        if (!processing || attempts >= MAX_ATTEMPTS) {
            return ERROR_MAX_ATTEMPTS;
        }
        if (!result.getQualityResult().hasAcceptableQuality()) {
            attempts++;
            return ERROR_QUALITY;
        }
        processing = false;
        return 0;
    }
}
