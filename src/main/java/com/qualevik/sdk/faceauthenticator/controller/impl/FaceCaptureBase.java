/*
 * Runs a face capture session: it reads capture settings from the controller's extensions, creates
 * the face analyser lazily in start or startAnalysis, and sends each camera frame through
 * analyzeFrame, whose callbacks come back through onAnalysis, onAlert, onStateChanged and
 * onEventDetected. In plain capture, frames that track a face and pass the quality checker go into
 * frameBuffer. In liveness enrollment, onTrackingFrame first waits for one quality frame, then
 * switches the analyser to tracking settings and liveness options and keeps recording quality
 * frames. Reported liveness steps are collected and compared with the required ones, and
 * completion cancels the timeout that runs on a one-thread scheduler. Subclasses supply error
 * codes, error and face-lost handling, and the liveness-enrollment decision.
 */
package com.qualevik.sdk.faceauthenticator.controller.impl;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.controller.LockResult;
import com.qualevik.sdk.face.CameraTools;
import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.ScoreBuffer;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.R;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class FaceCaptureBase {

    private FaceControllerProtocol.FaceAnalysisListener analysisListener;
    private DaonFace daonFace;

    /**
     * Starts as BLINK, and initLivenessTypes leaves it unchanged when the extension holds an
     * unknown value.
     */
    private FaceControllerProtocol.LivenessType activeType = FaceControllerProtocol.LivenessType.BLINK;
    private FaceControllerProtocol.LivenessType passiveType;
    private boolean passiveQualityFound;
    private boolean activeQualityFound;
    private boolean qualityReached;
    private boolean faceTracked;
    /**
     * Guarded by synchronizing on the list itself, because analyser callbacks and the getters may
     * run on different threads.
     */
    private final List<FaceControllerProtocol.LivenessType> completedLivenessTypes = new ArrayList<>();
    /**
     * Replaced by a new list on every initLivenessTypes call, so it only holds the types added
     * during the latest configuration read.
     */
    private List<FaceControllerProtocol.LivenessType> requiredLivenessTypes;
    private boolean stopped;
    private Result latestResult;
    private YUV latestImage;
    /**
     * The default check passes when the quality score is at least qualityThreshold, read at call
     * time, so with the default 0.4 a score of 0.4 passes and 0.39 fails. setQualityChecker can
     * replace it.
     */
    private FaceControllerProtocol.ImageQualityChecker qualityChecker = new FaceControllerProtocol.ImageQualityChecker() {
        @Override
        public boolean isQualityImage(Result analyzerResult, ControllerConfiguration configuration) {
            return analyzerResult.getQualityResult().getScore() >=  qualityThreshold;
        }
    };

    private boolean showScore;
    private boolean showFace;
    private boolean saveEnrollmentData;

    private long recognitionTimeout;
    private long passiveLivenessTimeout;
    /**
     * Shut down by stopCapture; startTimeout builds a new one, because scheduling on a shut-down
     * executor throws RejectedExecutionException.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> timeoutTask;
    /**
     * Receives frames with their best-image score in both capture modes, and the best and latest
     * images are read back from it.
     */
    protected ScoreBuffer<YUV> frameBuffer = new ScoreBuffer<>(5, -1L);
    private float recognitionThreshold;
    private boolean enrollContinuity;
    private boolean livenessEnroll;
    /**
     * Bound to the Looper of the thread that called startAnalysis, or null when that thread has
     * none, in which case timeout errors are reported on the thread that raised them.
     */
    private Handler mainHandler;
    private float qualityThreshold;

    private int initialFramerate;
    private int trackingFramerate;
    private int livenessStartDelay;
    private float livenessThreshold;
    private boolean requireEyesOpen;
    private boolean eyesOpenFavorPerformance;
    private float eyesOpenThreshold;
    private float maskThreshold;
    private float qualityThresholdRange;
    private int liveness3dStartDelay;
    private int livenessSecurityLevel;
    private boolean liveness3dTemplate;
    private int liveness3dTemplateQuality;
    private Bundle extraSettings;

    private Context context;
    private CaptureControllerProtocol captureController;
    private FaceDetector faceDetector;


    /**
     * initLivenessTypes and loadSettings both read extensions through captureController, so the
     * controller must be assigned first. loadSettings also calls the abstract shouldEnrollLiveness
     * during construction, so a subclass implementation cannot rely on the subclass's own field
     * initializers.
     */
    FaceCaptureBase(CaptureControllerProtocol captureController, Context context) {
        this.captureController = captureController;
        this.context = context;

        initLivenessTypes();
        loadSettings();
    }

    private void notifyLivenessTimeout() {
        // Cancels the pending recognition timeout so that a second, verify-timeout error does not
        // follow this liveness error.
        cancelTimeout();
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAuthError(new AuthenticatorError(getLivenessErrorCode(), getContext().getString(R.string.face_liveness_timeout)));
                }
            });
        } else {
            onAuthError(new AuthenticatorError(getLivenessErrorCode(), getContext().getString(R.string.face_liveness_timeout)));
        }
    }

    /**
     * With the defaults, active "blink" and no passive extension, the required list becomes
     * [BLINK, PASSIVE]. With "none" and "server" it stays empty, so areLivenessTypesComplete is
     * true from the start.
     */
    private void initLivenessTypes() {
        requiredLivenessTypes = new ArrayList<>();
        //initialize liveness types

        String activeType = captureController.getExtension("liveness.active.type", "blink");
        if (activeType != null) {
            switch (activeType) {
                case "blink":
                    this.activeType = FaceControllerProtocol.LivenessType.BLINK;

                    requiredLivenessTypes.add(FaceControllerProtocol.LivenessType.BLINK);
                    break;
                case "none":
                    this.activeType = FaceControllerProtocol.LivenessType.NONE;
                    break;
            }
        }

        this.passiveType = resolvePassiveType();
        // Only PASSIVE adds a required type. SERVER and NONE are recorded in passiveType but never
        // need a client-side liveness event.
        switch (this.passiveType) {
            case SERVER:
                break;
            case PASSIVE:
                requiredLivenessTypes.add(FaceControllerProtocol.LivenessType.PASSIVE);
                break;
            case NONE:
                break;
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            // Passing false lets a timeout callback that is already running finish instead of
            // interrupting it.
            timeoutTask.cancel(false);
        }
    }

    /**
     * Runs on the scheduler thread when the recognition timeout fires, and hands the error to the
     * main handler when one exists.
     */
    private void notifyVerifyTimeout() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAuthError(new AuthenticatorError(getVerifyErrorCode(), getContext().getString(R.string.face_verify_timeout)));
                }
            });
        } else {
            onAuthError(new AuthenticatorError(getVerifyErrorCode(), getContext().getString(R.string.face_verify_timeout)));
        }
    }

    /**
     * Called once a quality frame is found. It moves the analyser from the initial to the tracking
     * frame rate and adds liveness option bits to the base flags. For example, base 12 with BLINK
     * and PASSIVE gives 12 | 1 | 0x40 = 77, or 93 when getFaceFlags returns 28.
     */
    private void applyConfiguration() {
        int options = getFaceFlags();
        if (activeType == FaceControllerProtocol.LivenessType.BLINK) {
            options |= 1;
        }
        if (passiveType == FaceControllerProtocol.LivenessType.PASSIVE) {
            options |= 0x40;
        }

        daonFace.setConfiguration(createSettings(true));
        daonFace.setOptions(options);
    }

    /**
     * An absent extension means client-side passive liveness. "server" selects SERVER, "client"
     * selects PASSIVE, and any other string disables passive liveness.
     */
    private FaceControllerProtocol.LivenessType resolvePassiveType() {
        String passiveExtension = captureController.getExtension("liveness.passive.type", null);
        if (passiveExtension != null) {
            if (passiveExtension.equals("server")) {
                return FaceControllerProtocol.LivenessType.SERVER;
            } else if (passiveExtension.equals("client")) {
                return FaceControllerProtocol.LivenessType.PASSIVE;
            } else {
                return FaceControllerProtocol.LivenessType.NONE;
            }
        }
        return FaceControllerProtocol.LivenessType.PASSIVE;
    }

    /**
     * Uses a class lookup by name, so the result depends only on whether that optional class is on
     * the classpath. It is repeated on every getFaceFlags call.
     */
    private boolean isDaonFaceV3Available() {
        try {
            Class.forName("com.qualevik.face.authentication.DaonFaceV3");
            return true;
        } catch (ClassNotFoundException e){
            Log.i("DAON", "DaonFaceV3 module not found");
            return false;
        }
    }
    /**
     * Reads the capture configuration from the capture controller's extensions.
     */
    protected void loadSettings() {
        // Each value falls back to the default given here when the controller has no such
        // extension. The timeouts and delays are in milliseconds, as shown by how
        // recognitionTimeout is scheduled.
        showScore = captureController.getBooleanExtension("recognition.show.score", false);
        showFace = captureController.getBooleanExtension("recognition.show.face", false);
        recognitionTimeout = captureController.getIntegerExtension("recognition.timeout", 7000);
        enrollContinuity = captureController.getBooleanExtension("liveness.enroll.continuity", true);
        passiveLivenessTimeout = captureController.getIntegerExtension("passive.liveness.timeout", 3000);
        initialFramerate = captureController.getIntegerExtension("liveness.framerate.initial", 50);
        trackingFramerate = captureController.getIntegerExtension("liveness.framerate.tracking", 5);

        recognitionThreshold = captureController.getFloatExtension("recognition.threshold", 0.7670277F);
        qualityThreshold = captureController.getFloatExtension("quality.threshold", 0.4F);
        livenessThreshold = captureController.getFloatExtension("liveness.threshold", 0.4F);
        saveEnrollmentData = captureController.getBooleanExtension("save.enrollment.data", false);
        livenessEnroll = captureController.getBooleanExtension("liveness.enroll", false);

        requireEyesOpen = captureController.getBooleanExtension("require.eyes.open", false);
        eyesOpenFavorPerformance = captureController.getBooleanExtension("require.eyes.open.favor.performance", true);
        eyesOpenThreshold = captureController.getFloatExtension("liveness.eyes.open.threshold", 0.5F);

        maskThreshold = captureController.getFloatExtension("mask.threshold", 0.7F);
        qualityThresholdRange = captureController.getFloatExtension("quality.threshold.range", 10.0F);
        liveness3dStartDelay = captureController.getIntegerExtension("liveness.3d.start.delay", 3000);
        livenessStartDelay = captureController.getIntegerExtension("liveness.start.delay", 3000);
        livenessSecurityLevel = captureController.getIntegerExtension("liveness.security.level", 2);
        liveness3dTemplate = captureController.getBooleanExtension("liveness.3d.template", false);
        liveness3dTemplateQuality = captureController.getIntegerExtension("liveness.3d.template.quality", 80);

        // The subclass decision replaces the "liveness.enroll" extension value read a few lines
        // above.
        setLivenessEnroll(shouldEnrollLiveness());
    }

    /**
     * Returns the session to its waiting-for-quality phase. Clearing both quality flags makes
     * onTrackingFrame look for a first quality frame again, and createSettings(false) restores the
     * initial frame rate. faceTracked and qualityReached are reset only by startTimeout.
     */
    protected void resetState() {
        passiveQualityFound = false;
        activeQualityFound = false;

        synchronized (completedLivenessTypes) {
            completedLivenessTypes.clear();
        }
        if (daonFace != null) {
            daonFace.setConfiguration(createSettings(false));
            daonFace.reset();
        }
    }

    protected abstract boolean shouldEnrollLiveness();

    /**
     * Unlike startAnalysis, this creates the analyser with a fixed flag value of 16 instead of
     * getFaceFlags, and it neither sets the image size nor captures a handler. The license string
     * is turned into bytes with the platform default charset.
     */
    void start() {
        if (captureController != null) {
            captureController.startCapture();
            if (daonFace == null) {

                initLivenessTypes();
                loadSettings();

                String licenseExt = captureController.getExtension("license", null);
                if (licenseExt != null) {
                    InputStream licenseStream = new ByteArrayInputStream(licenseExt.getBytes());
                    daonFace = new DaonFace(context, 16, licenseStream);
                } else {
                    daonFace = new DaonFace(context, 16);
                }
            }
            stopped = false;
        }
    }

    /**
     * Also clears faceTracked and qualityReached, so isReadyForLiveness starts false for each
     * timed attempt. With the default timeout, the verify-timeout error fires 7000 ms after this
     * call unless a completed liveness set or stopCapture cancels it first.
     */
    protected void startTimeout() {
        cancelTimeout();
        faceTracked = false;
        qualityReached = false;
        if (scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        timeoutTask = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                notifyVerifyTimeout();
            }
        }, recognitionTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Example: the base value is 12, and 12 | 16 = 28 when the optional class is found.
     */
    protected int getFaceFlags() {
        int options = 12;
        if (isDaonFaceV3Available()) {
            options |= 16;
        }
        return options;
    }

    public void setExtraSettings(Bundle extra) {
        extraSettings = extra;
    }

    protected void setLivenessEnroll(boolean isLivenessEnroll) {
        this.livenessEnroll = isLivenessEnroll;
    }

    /**
     * applyOptions drops the liveness bits that applyConfiguration set, so the analyser stops with
     * base flags only. The face detector is kept when releaseFaceDetector is false, and
     * startAnalysis rebuilds it when it is null.
     */
    void stopCapture(boolean releaseFaceDetector) {
        cancelTimeout();
        scheduler.shutdown();
        if (daonFace != null) {
            applyOptions();
            daonFace.stop();
        }
        if (requireEyesOpen && useFaceDetector() && releaseFaceDetector) {
            if (faceDetector != null) {
                faceDetector.release();
                faceDetector = null;
            }
        }
        resetState();
        stopped = true;
    }

    /**
     * Same call as getBestImage; both read the buffer's best image with the same argument.
     */
    YUV peekBestImage() {
        return frameBuffer.getBest(false);
    }

    protected YUV getBestImage() {
        return frameBuffer.getBest(false);
    }

    /**
     * Returns an unmodifiable view of the live list, not a snapshot, so later additions and
     * resetState's clear show through it after the lock is released.
     */
    List<FaceControllerProtocol.LivenessType> getCompletedLivenessTypes() {
        synchronized (completedLivenessTypes) {
            return Collections.unmodifiableList(completedLivenessTypes);
        }
    }

    List<FaceControllerProtocol.LivenessType> getRequiredLivenessTypes() {
        if (requiredLivenessTypes == null) {
            return Collections.unmodifiableList(new ArrayList<>());
        } else {
            return Collections.unmodifiableList(requiredLivenessTypes);
        }
    }

    /**
     * Only membership is checked, so duplicates and extra types such as INITIALIZING in the
     * completed list do not matter. An empty required list counts as complete.
     */
    protected boolean areLivenessTypesComplete() {
        if (requiredLivenessTypes == null) {
            return true;
        }
        for (FaceControllerProtocol.LivenessType livenessType : requiredLivenessTypes) {
            synchronized (completedLivenessTypes) {
                if (!completedLivenessTypes.contains(livenessType)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The checker set here is used by processResult, onTrackingFrame and notifyImageAnalyzed.
     */
    void setQualityChecker(FaceControllerProtocol.ImageQualityChecker checker) {
        this.qualityChecker = checker;
    }

    protected void clearBuffer() {
        frameBuffer.clear();
    }

    private void onAnalysis(Result result, YUV yuv) {
        processResult(result, yuv);
    }

    /**
     * Must run before analyzeFrame, which does nothing until the analyser exists. The first call
     * reads configuration and builds the face detector and analyser. Later calls reuse the
     * analyser and only rebuild a detector released by stopCapture. The recognition timeout starts
     * here only in liveness-enrollment mode.
     */
    void startAnalysis(int width, int height, FaceControllerProtocol.FaceAnalysisListener listener) {
        if (captureController != null) {
            captureController.startCapture();
            this.analysisListener = listener;

            if (Looper.myLooper() != null) {
                mainHandler = new Handler(Looper.myLooper());
            } else {
                mainHandler = null;
            }

            if (daonFace == null) {

                initLivenessTypes();
                loadSettings();
                int flags = getFaceFlags();
                // useFaceDetector always returns true, so in practice this branch depends only on
                // requireEyesOpen.
                if (requireEyesOpen && useFaceDetector()) {
                    if (eyesOpenFavorPerformance) {
                        // The performance choice keeps the detector's default mode and looks only
                        // at the most prominent face. The other choice uses accurate mode. Both
                        // keep classification on so that the eye-open probabilities are produced.
                        faceDetector = new FaceDetector.Builder(context)
                                .setTrackingEnabled(false)
                                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                                .setProminentFaceOnly(true).build();
                    } else {
                        faceDetector = new FaceDetector.Builder(context)
                                .setTrackingEnabled(false)
                                .setMode(FaceDetector.ACCURATE_MODE)
                                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
                    }
                }

                String licenseExt = captureController.getExtension("license", null);
                if (licenseExt != null) {
                    InputStream licenseStream = new ByteArrayInputStream(licenseExt.getBytes());
                    daonFace = new DaonFace(context, flags, licenseStream);
                } else {
                    daonFace = new DaonFace(context, flags);
                }
                // createSettings(false) selects the initial frame rate. applyConfiguration
                // switches to the tracking rate later.
                daonFace.setConfiguration(createSettings(false));
            } else {
                // Recreate face detector to avoid crash if previous instance has been released after stopCapture.
                if (requireEyesOpen && useFaceDetector() && faceDetector == null) {
                    if (eyesOpenFavorPerformance) {
                        faceDetector = new FaceDetector.Builder(context)
                                .setTrackingEnabled(false)
                                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                                .setProminentFaceOnly(true).build();
                    } else {
                        faceDetector = new FaceDetector.Builder(context)
                                .setTrackingEnabled(false)
                                .setMode(FaceDetector.ACCURATE_MODE)
                                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
                    }
                }
            }

            daonFace.setImageSize(width, height);
            if (isLivenessEnroll()) {
                startTimeout();
            }
            stopped = false;
        }
    }

    /**
     * Event type 1 completes BLINK at once. Event type 5 completes PASSIVE only after
     * onTrackingFrame has recorded a quality frame in the second phase, which also sets
     * latestImage. Event type 4 reports a capture error. Other types are ignored.
     */
    private void onEventDetected(YUV image, Result result, int eventType) {
        if (eventType == 1) {
            addLivenessType(FaceControllerProtocol.LivenessType.BLINK, getBestOrCopy(image));
        } else if (eventType == 5) {
            if (activeQualityFound) {
               addLivenessType(FaceControllerProtocol.LivenessType.PASSIVE, getBestOrCopy(latestImage));
            }
        } else if (eventType == 4) {
            onCaptureError(new AuthenticatorError(getLivenessErrorCode(), getContext().getString(R.string.face_3dliveness_error)));
        }
    }

    /**
     * Frames that arrive after stopCapture are dropped. Outside liveness enrollment, every frame
     * is passed to the listener, and only face-tracking frames that pass the quality check are
     * buffered.
     */
    private void processResult(Result result, YUV yuv) {
        if (isStopped()) {
            return;
        }

        if (!isLivenessEnroll()) {
            if (result.isTrackingFace()) {
                if (qualityChecker.isQualityImage(result, captureController)) {
                    recordBestImage(yuv, result);
                }
            }
            notifyImageAnalyzed(yuv, result);
        } else {
            onTrackingFrame(result, yuv);
        }
    }

    /**
     * Keeps result.deepCopy() for getLatestResult and the image itself for requestImageCapture,
     * and adds the image to the buffer under its best-image score.
     */
    protected void recordBestImage(YUV image, Result result) {
        latestResult = result.deepCopy();
        this.latestImage = image;
        frameBuffer.add(image, result.getQualityResult().getBestImageScore());
    }

    /**
     * Only the first detected face is examined, and either eye below eyesOpenThreshold counts as closed. The
     * detector reports a probability it could not compute as a negative value, so such a face also
     * counts as closed.
     */
    private boolean detectEyesClosed(YUV image) {

        // The image bytes are wrapped without copying and declared as NV21, so image data must
        // already be in that layout at the stated width and height.
        ByteBuffer buffer = ByteBuffer.wrap(image.getData());
        // The detector expects rotation as a count of quarter turns, so an orientation of 270
        // degrees becomes 3.
        int rotation = CameraTools.getImageOrientation(getContext()) / 90;
        Frame frame = new Frame.Builder().setImageData(buffer, image.getWidth(), image.getHeight(),
                ImageFormat.NV21).setRotation(rotation).build();
        SparseArray<Face> faces = faceDetector.detect(frame);

        if (faces.size() == 0) {
            // No face found, so the eyes are not reported as closed
            return false;
        }
        Face face = faces.valueAt(0);
        float left = face.getIsLeftEyeOpenProbability();
        float right = face.getIsRightEyeOpenProbability();

        if ((left < eyesOpenThreshold) || (right < eyesOpenThreshold)) {
            return true; //detect eyes closed
        } else {
            return false;
        }
    }

    /**
     * Passes a null LockResult to the listener, unlike notifyLockFailure.
     */
    protected void notifyFailure(AuthenticatorError error) {
        if (analysisListener != null) {
            analysisListener.onFailure(error, null);
        }
    }

    // Returns the best buffered image, or a copy of the given image if the buffer has none.
    protected YUV getBestOrCopy(YUV defaultImage) {
        // When the buffer is empty, defaultImage must be non-null, because it is copied.
        YUV image = frameBuffer.getBest(false);
        if (image == null) {
            image = defaultImage.copy();
        }
        return image;
    }

    /**
     * Both flags are cleared by startTimeout and set by onTrackingFrame.
     */
    protected boolean isReadyForLiveness() {
        return faceTracked && qualityReached;
    }

    private void applyOptions() {
        int options = getFaceFlags();
        daonFace.setOptions(options);
    }


    /**
     * Listeners are registered on the object returned for each frame. The state and event
     * callbacks receive this frame's image, while the analysis callback receives the image passed
     * back with the result.
     */
    void analyzeFrame(YUV image) {
        if (daonFace != null) {
            daonFace.analyze(image)
                    .addAnalysisListener((result, yuv) -> onAnalysis(result, yuv))
                    .addAlertListener((result, alertCode)-> onAlert(result, alertCode))
                    .addStateChangedListener((result, stateCode) -> onStateChanged(image, result, stateCode))
                    .addEventDetectedListener((analyserResult, eventType) -> onEventDetected(image, analyserResult, eventType));
        }
    }

    /**
     * Alerts are dropped while no listener is set, including code 15, which is otherwise turned
     * into a liveness timeout error instead of being forwarded.
     */
    private void onAlert(Result result, int alertCode) {
        if (analysisListener != null) {
            if (alertCode == 15) {
                Log.d("DAON", "LivenessResult.ALERT_TIMEOUT");
                notifyLivenessTimeout();
            } else {
                analysisListener.onAlert(alertCode);
            }
        }
    }

    /**
     * Maps analyser states 1 to 5 onto the progress types and ignores any other code. These
     * progress types are added to the completed list and reported, but they are not required
     * types.
     */
    private void onStateChanged(YUV image, Result result, int stateCode) {
        switch (stateCode) {
            case 1:
                addLivenessType(FaceControllerProtocol.LivenessType.INITIALIZING, getBestOrCopy(image));
                break;
            case 2:
                addLivenessType(FaceControllerProtocol.LivenessType.STARTED, getBestOrCopy(image));
                break;
            case 3:
                addLivenessType(FaceControllerProtocol.LivenessType.TRACKING, getBestOrCopy(image));
                break;
            case 4:
                addLivenessType(FaceControllerProtocol.LivenessType.ANALYZING, getBestOrCopy(image));
                break;
            case 5:
                addLivenessType(FaceControllerProtocol.LivenessType.COMPLETED, getBestOrCopy(image));
                break;
        }
    }

    /**
     * The listener is notified before the face-lost check, so it also sees the frame on which the
     * face was lost.
     */
    private void onTrackingFrame(Result result, YUV image) {
        if (result.isTrackingFace()) {
            if (!faceTracked) {
                faceTracked = true;
            }
        }
        notifyImageAnalyzed(image, result);

        if (!result.isTrackingFace()) {
            onFaceLost();
        } else {
            // The first phase ends with the first quality frame: it is buffered and
            // applyConfiguration switches the analyser to tracking settings.
            if (!passiveQualityFound) {//waiting for quality moment
                if (result.isTrackingFace()) {
                    if (qualityChecker.isQualityImage(result, captureController)) {
                        passiveQualityFound = true;
                        frameBuffer.add(image, result.getQualityResult().getBestImageScore());
                        applyConfiguration();

                        if (!qualityReached) {
                            qualityReached = true;
                        }
                    }
                }
            } else {//waiting for passive liveness result
                // The eyes-open gate applies only when PASSIVE is the sole required type. A frame
                // with eyes closed returns early, so it neither sets activeQualityFound nor is
                // recorded.
                if (requiredLivenessTypes.size() == 1 && requiredLivenessTypes.contains(FaceControllerProtocol.LivenessType.PASSIVE) && requireEyesOpen && useFaceDetector()) {
                    if (detectEyesClosed(image)) {
                        return;
                    }
                }
                if (result.isTrackingFace()) {
                    // Each quality frame here sets activeQualityFound, which allows event type 5
                    // to complete PASSIVE, and updates latestImage and latestResult.
                    if (qualityChecker.isQualityImage(result, captureController)) {
                        activeQualityFound = true;
                        recordBestImage(image, result);
                    }
                }
            }
        }
    }

    protected abstract void onFaceLost();

    /**
     * Sends a copy of the image from the last recordBestImage call, so the listener's copy does
     * not share that image object.
     */
    void requestImageCapture(FaceControllerProtocol.ImageCaptureListener listener) {
        if (listener != null) {
            listener.onImageCaptured(latestImage.copy());
        }
    }

    /**
     * Read from the buffer's latest entry, which can differ from the latestImage field kept by
     * recordBestImage.
     */
    YUV getLatestImage() {
        return frameBuffer.getLatest();
    }

    private boolean useFaceDetector() {
        return true;
    }

    abstract void onPrepare();

    abstract void onRelease();

    /**
     * The isVerifying argument only selects the frame rate: 5 for tracking and 50 for initial with
     * the defaults. extraSettings are copied last, so a key they share with the values above
     * replaces them. "quality.settings.threshold" carries qualityThresholdRange, not the
     * qualityThreshold used by the default quality checker.
     */
    private Bundle createSettings(boolean isVerifying) {
        Bundle settings = new Bundle();

        settings.putFloat("blink.settings.threshold", livenessThreshold);
        if (isVerifying) {
            settings.putInt("liveness.settings.framerate", trackingFramerate);
        } else {
            settings.putInt("liveness.settings.framerate", initialFramerate);
        }

        settings.putFloat("mask.threshold", maskThreshold);
        settings.putFloat("quality.settings.threshold", qualityThresholdRange);
        settings.putInt("liveness.settings.start.delay", livenessStartDelay);
        if (extraSettings != null) {
            settings.putAll(extraSettings);
        }

        return settings;
    }

    boolean isShowScore() {
        return showScore;
    }

    boolean isShowFace() {
        return showFace;
    }

    boolean isSaveEnrollmentData() {
        return saveEnrollmentData;
    }

    protected abstract void onCaptureError(AuthenticatorError error);

    protected abstract void onAuthError(AuthenticatorError error);

    protected abstract int getLivenessErrorCode();

    protected abstract int getVerifyErrorCode();

    /**
     * Asks the current quality checker a second time so the listener learns whether this frame
     * passed.
     */
    protected void notifyImageAnalyzed(YUV image, Result result) {
        if (analysisListener != null) {
            analysisListener.onImageAnalyzed(image, result, getQualityChecker().isQualityImage(result, captureController));
        }
    }

    protected void notifyLivenessEvent(FaceControllerProtocol.LivenessEventInfo livenessEventInfo) {
        if (analysisListener != null) {
            analysisListener.onLivenessEvent(livenessEventInfo);
        }
    }

    /**
     * result must be non-null, because its lock state is read even when no listener is set. Any
     * state other than UNLOCKED also ends the capture through the controller with error code 2003.
     */
    protected void notifyLockFailure(AuthenticatorError error, LockResult result) {
        if (analysisListener != null) {
            Log.d("DAON", "notifyListenerOfLivenessError onFailure to app");
            analysisListener.onFailure(error, result);
        }
        if (result.getLockInfo().getState() != Authenticator.Lock.UNLOCKED) {
            Log.d("DAON", "notifyListenerOfLivenessError lOCKED , completeCaptureWithError to Fido SDK");
            getCaptureController().completeCaptureWithError(new AuthenticatorError(2003, getContext().getString(com.qualevik.sdk.authenticator.common.R.string.authenticator_max_attempts)));
        }
    }

    protected Context getContext() {
        return context;
    }

    CaptureControllerProtocol getCaptureController() {
        return captureController;
    }

    FaceControllerProtocol.LivenessType getActiveType() {
        return activeType;
    }

    FaceControllerProtocol.LivenessType getPassiveType() {
        return passiveType;
    }

    /**
     * Marks a liveness type as completed, cancels the timeout once all required types are done
     * and notifies the listener of the event.
     *
     * @param livenessType
     * @param image
     */
    protected void addLivenessType(FaceControllerProtocol.LivenessType livenessType, YUV image) {
        // Duplicates are allowed, because both progress states and liveness events add here on
        // every report.
        synchronized (completedLivenessTypes) {
            completedLivenessTypes.add(livenessType);
        }

        if (areLivenessTypesComplete()) {
            cancelTimeout();
        }
        // areLivenessTypesComplete is evaluated again here, so the event carries the completion
        // state after this addition.
        notifyLivenessEvent(new FaceControllerProtocol.LivenessEventInfo(livenessType, image, areLivenessTypesComplete()));
    }

    protected DaonFace getDaonFace() {
        return daonFace;
    }

    FaceControllerProtocol.ImageQualityChecker getQualityChecker() {
        return qualityChecker;
    }

    boolean isStopped() {
        return stopped;
    }

    public boolean isEnrollContinuity() {
        return enrollContinuity;
    }

    boolean isLivenessEnroll() {
        return livenessEnroll;
    }

    public int getLivenessStartDelay() {
        return livenessStartDelay;
    }

    Result getLatestResult() {
        return latestResult;
    }

    float getRecognitionThreshold() {
        return recognitionThreshold;
    }
}
