/*
 * Runs a passive selfie capture for face authentication. Once the view exists, the camera is bound
 * with a preview, an analyzer and a still-capture use case. Each analysis frame goes to the
 * session's face controller, whose quality checker combines exposure and sharpness scores with a
 * check that the face sits inside the on-screen ellipse. While frames are poor, throttled hints
 * are shown. On a good frame with capture still active, one photo is taken, capture and camera are
 * stopped, and the photo is sent to the face controller for authentication. Volatile flags shared
 * by the main thread, the analyzer executor and controller callbacks decide which step may run
 * next.
 */
package com.elvarix.meldetec.daonfido.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.controller.LockResult;
import com.qualevik.sdk.face.BitmapTools;
import com.qualevik.sdk.face.RecognitionResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol;
import com.google.common.util.concurrent.ListenableFuture;
import com.elvarix.meldetec.daonfido.FidoActivity;
import com.elvarix.meldetec.daonfido.FidoSession;
import com.elvarix.meldetec.daonfido.utils.DateUtil;
import com.elvarix.meldetec.daonfido.utils.MiscUtils;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment hosting the capture screen. It looks up its layout and views by resource name at
 * runtime, so those names must exist in the host application's package.
 */
public class PassiveSelfieAuthenticationFragment extends Fragment {

    private static final String TAG = PassiveSelfieAuthenticationFragment.class.getSimpleName();
    private static final String VIEW_RESOURCE_NAME = "fragment_passive_authenticate";
    private static final String VIEW_RESOURCE_TYPE = "layout";
    /**
     * Bounds on face-rectangle area divided by analysis-frame area. Above the maximum the face is
     * too close; below the minimum it is too far.
     */
    public static final float MIN_FACE_AREA_RATIO = 0.15f;
    public static final float MAX_FACE_AREA_RATIO = 0.35f;
    /**
     * Fractions that are scaled by 100 and compared with the integer exposure and sharpness scores
     * from the quality result, giving 24 and 30.
     */
    private static final float DEFAULT_EXPOSURE_THRESHOLD = 0.24f;
    private static final float DEFAULT_SHARPNESS_THRESHOLD = 0.3f;
    /**
     * Minimum time a poor-quality hint stays on screen before another one may replace it.
     */
    private static final long MESSAGE_DELAY_MS = 1000;
    /**
     * Written by checkFacePosition on every quality check; zero or less means no face rectangle
     * was found.
     */
    private float lastFaceAreaRatio = 0f;
    /**
     * Set by the quality checker and read later by the analysis listener to choose a hint, so both
     * must see the same frame's verdict.
     */
    private FacePositionIssue lastFacePositionIssue = FacePositionIssue.OK;
    private String lastMessageShown = "";
    /**
     * Wall-clock time before which getPoorQualitySelfieMessage keeps returning lastMessageShown.
     */
    private long nextMessageUpdate;
    private ConstraintLayout captureLayout;
    private PreviewView cameraView;
    private TextView feedbackText;
    private Button cancelButton;

    private ImageView backImage;
    private ImageView closeImage;
    private TextView messageTitle;
    private TextView processingText;
    private ProgressBar progressBar;
    private ImageView curtainImage;
    private SelfieHudView selfieHudView;

    private ExecutorService cameraExecutor;

    private ProcessCameraProvider cameraProvider;
    private Preview cameraPreview;
    private ImageAnalysis cameraAnalysis;
    private ImageCapture imageCapture;
    private int minEyeDistance = 60;
    private int maxEyeDistance = 200;


    private ImageView meldetecLogoTop;
    private ImageView meldetecLogoBottom;
    private LinearLayout meldetecRobBlue;

    /**
     * Rotation of the latest analysis frame. Set before each analyzeImage call, so
     * checkFacePosition uses the rotation of the frame being checked.
     */
    private int analysisImageRotation;

    /**
     * Photo from the still capture, stored unrotated together with the rotation that must be
     * applied to make it upright.
     */
    private Bitmap selfieBitmap;
    private int selfieBitmapRotation;
    /**
     * Start time of quality detection, set in startCapture. Elapsed time from it is recorded on
     * cancel and on a successful photo.
     */
    private long qualityDetectionTimeInMillis;

    private enum FacePositionIssue { OK, TOO_CLOSE, TOO_FAR, OUT_OF_BOUNDARIES, NOT_FOUND };

    /**
     * While HOLDING, the analyzer stops feeding frames to the face controller so no new verdicts
     * arrive during the photo.
     */
    private enum FragmentState { WAITING, CAPTURING, HOLDING, CONFIRMING };

    /**
     * Set when a photo starts, and cleared when face controller analysis starts or the photo fails.
     */
    volatile boolean isCapturingImage = false;
    private volatile FragmentState fragmentState = FragmentState.WAITING;


    /**
     * Set once in startCamera and cleared in stopCamera; the analyzer ignores frames while it is
     * false.
     */
    private volatile boolean cameraStarted = false;
    /**
     * True once startFaceControllerAnalysis has run; this makes the first analyzed frame start the
     * controller and lets stopCamera know it must stop it.
     */
    private volatile boolean analysisStarted = false;
    /**
     * Cleared on capture completion or a successful photo. After that, good frames no longer
     * trigger a photo and the analyzer stops passing frames on.
     */
    private volatile boolean captureStarted = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView start");
        // Resolves the layout by name through getIdentifier rather than a generated R field. An
        // unknown name resolves to 0, and inflate then fails.
        View rootView = inflater.inflate(getResources().getIdentifier(VIEW_RESOURCE_NAME, VIEW_RESOURCE_TYPE, getActivity().getPackageName()), container, false);
        captureLayout = rootView.findViewById(getResources().getIdentifier("capture_layout", "id", getActivity().getPackageName()));
        cameraView = rootView.findViewById(getResources().getIdentifier("camera_view", "id", getActivity().getPackageName()));

        selfieHudView = rootView.findViewById(getResources().getIdentifier("selfie_hud_view", "id", getActivity().getPackageName()));
        feedbackText = rootView.findViewById(getResources().getIdentifier("feedback_message", "id", getActivity().getPackageName()));
        cancelButton = rootView.findViewById(getResources().getIdentifier("cancel_button", "id", getActivity().getPackageName()));

        backImage = rootView.findViewById(getResources().getIdentifier("back_image", "id", getActivity().getPackageName()));
        closeImage = rootView.findViewById(getResources().getIdentifier("close_image", "id", getActivity().getPackageName()));
        messageTitle = rootView.findViewById(getResources().getIdentifier("message_title", "id", getActivity().getPackageName()));
        messageTitle.setVisibility(View.VISIBLE);
        curtainImage = rootView.findViewById(getResources().getIdentifier("curtain_image", "id", getActivity().getPackageName()));
        processingText = rootView.findViewById(getResources().getIdentifier("processing", "id", getActivity().getPackageName()));
        progressBar = rootView.findViewById(getResources().getIdentifier("progress_bar", "id", getActivity().getPackageName()));

        meldetecLogoTop = rootView.findViewById(getResources().getIdentifier("meldetec_transparent_top", "id", getActivity().getPackageName()));
        meldetecLogoBottom = rootView.findViewById(getResources().getIdentifier("meldetec_transparent_bottom", "id", getActivity().getPackageName()));
        meldetecRobBlue = rootView.findViewById(getResources().getIdentifier("meldetec_rob_blue", "id", getActivity().getPackageName()));

        // Starts the quality-detection clock and sets captureStarted before the camera exists, so
        // the first analysis frame is already accepted.
        startCapture();

        //set authenticate start time
        FidoSession.getSession().getAuthenticateEvent()
                .setStartTime(
                        DateUtil.getFormattedDate(new Date())
                );

        // Both cancel buttons record how long quality detection ran before handing the
        // cancellation to the host activity, which must be a FidoActivity.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FidoSession.getSession().getAuthenticateEvent().setQualityDetectionTimeInMillis(System.currentTimeMillis() - qualityDetectionTimeInMillis);
                ((FidoActivity) getActivity()).userCancelled("User Cancelled", false, false);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FidoSession.getSession().getAuthenticateEvent().setQualityDetectionTimeInMillis(System.currentTimeMillis() - qualityDetectionTimeInMillis);
                ((FidoActivity) getActivity()).userCancelled("User Cancelled", false, false);
            }
        });

        // Deferred with post so the camera is started once cameraView is attached, since its
        // surface provider is handed to the preview.
        cameraView.post(() -> {

            startCamera();

        });

        feedbackText.setText("Position\nyour\nface");

        Log.d(TAG, "onCreateView end");
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }

    // Destroy view and delete items...
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Releases the bitmap and executor and drops view references. Any exception during cleanup
        // is swallowed, so teardown never throws from here.
        super.onDestroyView();
        try {

            if (selfieBitmap != null) {
                selfieBitmap.recycle();
            }

            captureLayout = null;
            cameraView = null;
            feedbackText = null;

            cancelButton = null;

            backImage = null;
            closeImage = null;
            messageTitle = null;
            processingText = null;
            progressBar = null;
            curtainImage = null;

            selfieHudView = null;

            // The executor exists only once startCamera has run, hence the null check before
            // shutdown.
            if (cameraExecutor != null) {
                cameraExecutor.shutdown();
            }
            cameraExecutor = null;

            cameraProvider = null;
            cameraPreview = null;
            cameraAnalysis = null;
            imageCapture = null;

            meldetecLogoTop = null;
            meldetecLogoBottom = null;
            meldetecRobBlue = null;

        }catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated!");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    private void disableButton(Button button) {
        // Dims the button to half opacity and ignores clicks; enableButton reverses both.
        Log.d(TAG, "disableButton: " + button.getText());
        button.setAlpha(0.5f);
        button.setClickable(false);
    }

    private void enableButton(Button button) {
        Log.d(TAG, "enableButton: " + button.getText());
        button.setAlpha(1f);
        button.setClickable(true);
    }

    /**
     * Binds the camera once per started session: the cameraStarted guard stops a second post from
     * creating another executor. The executor is created before the use cases because
     * initCameraAnalysis hands it to the analyzer.
     */
    private void startCamera() {

        if (!cameraStarted) {
            cameraStarted = true;
            cameraExecutor = Executors.newSingleThreadExecutor();
            ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext());
            try {
                // Waits for the provider future, then clears any earlier bindings so the three use
                // cases below can be bound afresh.
                cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                cameraProvider.unbindAll();

                CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

                // Uses the front camera when present, otherwise the back camera. hasCamera can
                // throw CameraInfoUnavailableException, which is caught below.
                if (!cameraProvider.hasCamera(cameraSelector)) {
                    cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                }

                final CameraSelector chosenSelector = cameraSelector;
                // Runs on the main executor after the provider future completes. All three use
                // cases ask for 720x1280 and are bound to the view's lifecycle, so CameraX also
                // releases them when the view is destroyed.
                cameraProviderFuture.addListener(() -> {

                    initCameraPreview(new Size(720, 1280));
                    initCameraAnalysis(new Size(720, 1280));
                    initImageCapture(new Size(720, 1280));
                    cameraProvider.bindToLifecycle(getViewLifecycleOwner(), chosenSelector, cameraPreview, cameraAnalysis, imageCapture);

                }, ContextCompat.getMainExecutor(requireContext()));

            } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops face capture first if it was started, then unbinds the camera and shuts down the
     * analyzer executor on the UI thread. Clearing cameraStarted first makes the analyzer drop
     * frames still in flight and makes repeated calls a no-op.
     */
    private void stopCamera() {

        Log.d(TAG, "stopCamera: cameraStarted = " + cameraStarted);

        try {

            if (cameraStarted) {
                cameraStarted = false;
                if (analysisStarted) {
                    FidoSession.getSession().getFaceController().stopFaceCapture();
                    analysisStarted = false;
                    Log.d(TAG, "Stopping camera: stopFaceCapture: analysisStarted=" + analysisStarted);
                    // Clears the feedback text so no stale hint stays on screen after analysis
                    // ends.
                    showMessage("");
                }

                Log.d(TAG, "stopCamera: about to call faceController.stopFaceCapture()");

                if (cameraProvider != null) {

                    final Activity activity = getActivity();

                    // unbind and shut down on the UI thread
                    if (activity != null) {
                        // Skipped when the fragment is detached, since there is no activity whose
                        // UI thread could run it.
                        activity.runOnUiThread(() -> {
                            cameraProvider.unbindAll();
                            cameraExecutor.shutdown();
                            Log.d(TAG, "Stopping camera: cameraExecutor.shutdown");
                            showMessage("");
                        });
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    private void initCameraPreview(Size resolution) {
        Log.d(TAG, "initCameraPreview: ");
        // Preview frames go to cameraView's surface provider, which is why cameraView must be
        // bound before startCamera runs.
        cameraPreview = new Preview.Builder().setTargetResolution(resolution).build();
        cameraPreview.setSurfaceProvider(cameraView.getSurfaceProvider());
    }

    private void initCameraAnalysis(Size resolution) {
        Log.d(TAG, "initCameraAnalysis: ");
        // Frames are analyzed by QualityAnalyzer on the single-thread cameraExecutor, one frame at
        // a time.
        cameraAnalysis = new ImageAnalysis.Builder().setTargetResolution(resolution).build();
        cameraAnalysis.setAnalyzer(cameraExecutor, new QualityAnalyzer());
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void initImageCapture(Size resolution) {

        Log.d(TAG, "initCameraCapture: ");

        ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
        // Minimize-latency mode keeps the delay short between a good-quality frame and the still
        // photo.
        captureBuilder.setTargetResolution(resolution).setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);

        // Turn noise reduction off for image capture:
        Camera2Interop.Extender captureExtender = new Camera2Interop.Extender(captureBuilder);
        // Camera2Interop reaches below CameraX to turn off noise reduction for the still capture
        // request only; the preview and analysis streams keep their defaults.
        captureExtender.setCaptureRequestOption(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF);

        imageCapture = captureBuilder.build();

    }

    /**
     * Called from the analyzer with the first accepted frame's size. It installs a quality checker
     * and starts face capture with a listener for per-frame results and a callback for capture
     * completion. width and height are captured by the checker for later face-position checks.
     */
    private void startFaceControllerAnalysis(int width, int height) {

        Log.d(TAG, "startFaceControllerAnalysis: ");
        analysisStarted = true;
        // Any earlier photo attempt is considered over once analysis restarts, so poor-quality
        // hints may show again.
        isCapturingImage = false;

        // Example: 0.24 * 100 rounds to 24 and 0.3 * 100 rounds to 30, matching the integer scores
        // read from the quality bundle.
        int exposureThreshold = Math.round(DEFAULT_EXPOSURE_THRESHOLD * 100);
        int sharpnessThreshold = Math.round(DEFAULT_SHARPNESS_THRESHOLD * 100);

        FidoSession.getSession().getFaceController().setImageQualityChecker(new FaceControllerProtocol.ImageQualityChecker() {
            @Override
            public boolean isQualityImage(Result result, ControllerConfiguration controllerConfiguration) {
                boolean isQuality = false;

                try {
                    // Missing score keys default to 0, which fails these thresholds and leaves the
                    // decision to hasAcceptableQuality.
                    int exposureScore = result.getQualityResult().getBundle().getInt(
                            "result.exposure.score", 0);
                    int sharpnessScore = result.getQualityResult().getBundle().getInt(
                            "result.sharpness.score", 0);

                    // Computed here so the same verdict is available to onImageAnalyzed when it
                    // picks a hint for this frame.
                    lastFacePositionIssue = checkFacePosition(width, height, result.getQualityResult().getFaceRectangle());

                    // Passing both score thresholds or the controller's own quality verdict is
                    // enough; either one makes the image acceptable.
                    boolean acceptableQualityCheck = (exposureScore >= exposureThreshold && sharpnessScore >= sharpnessThreshold) || result.getQualityResult().hasAcceptableQuality();

                    // debugging purpose:
                    Log.d(TAG, "isQualityImage: acceptableQualityCheck = " + result.getQualityResult().hasAcceptableQuality());

                    // A frame counts as good only if the device is upright, quality is acceptable,
                    // and the face is fully inside the ellipse at a suitable size.
                    isQuality = result.isDeviceUpright() && acceptableQualityCheck && lastFacePositionIssue == FacePositionIssue.OK;

                    return isQuality;

                    // default to false if an NPE occurs...
                } catch (NullPointerException nullEx) {
                    Log.e(TAG, nullEx.getLocalizedMessage(), nullEx);
                    return false;
                }

            }
        });

        FidoSession.getSession().getFaceController().startFaceCapture(
                width,
                height,
                new FaceControllerProtocol.FaceAnalysisListener() {
                    @Override
                    public void onAlert(int alertId)
                    {
                        Log.d(TAG, "onAlert: " + alertId);
                    }

                    @Override
                    public void onFailure(AuthenticatorError error, LockResult lockResult) {
                        // After a failure the attempt counter is reset and processing resumed, so
                        // the user can keep trying without leaving the screen.
                        Log.d(TAG, "onFailure: " + error.getMessage());
                        FidoSession.getSession().getFaceController().resetRegistrationAttempts();
                        FidoSession.getSession().getFaceController().resumeRegistrationProcessing();
                    }

                    @Override
                    public void onLivenessEvent(FaceControllerProtocol.LivenessEventInfo livenessEventInfo) {
                        Log.d(TAG, "onLivenessEvent: " + livenessEventInfo);
                    }

                    @Override
                    public void onImageAnalyzed(YUV yuv, Result result, boolean isGoodQuality) {

                        Log.d(TAG, "onImageAnalyzed: cameraStarted = " + cameraStarted + " captureStarted = " + captureStarted);

                        // On a good frame the HUD turns green and "Hold..." appears. A photo is
                        // requested only while capture is still active, and takeAutomaticPhoto
                        // itself ignores repeat calls.
                        if(isGoodQuality) {
                            onGoodQualitySelfie();
                            if(captureStarted) {
                                takeAutomaticPhoto();
                            }

                        } else {
                            // Hints are suppressed while a photo is in progress so they do not
                            // overwrite the "Hold face" text.
                            if(!isCapturingImage) {
                                onPoorQualitySelfie(getPoorQualitySelfieMessage(result, lastFacePositionIssue));
                            }
                        }


                    }
                },
                (CaptureCompleteResult result) -> {

                    Log.d(TAG, "onCaptureComplete: ");

                    // Capture completion ends both capture and camera whatever the result; only a
                    // result type other than "TerminateSuccess" is logged as a failure.
                    stopCapture();
                    stopCamera();

                    if (!result.getType().equals("TerminateSuccess")) {
                        Log.e(TAG, "Capture failed");
                    }
                }
        );
    }

    //Confirm selfie status good...
    private void onGoodQualitySelfie() {

        Log.d(TAG, "onGoodQualitySelfie: ");

        // The HUD view may already be null after onDestroyView, so it is checked before use.
        if(selfieHudView != null) {
            selfieHudView.setSelfieState(SelfieHudView.SelfieState.GOOD);
        }
        showMessage("Hold...");
    }

    // Show selfie bad status...
    private void onPoorQualitySelfie(final String message) {

        Log.d(TAG, "onPoorQualitySelfie: " + message);
        showMessage(message);

        if(selfieHudView != null) {
            selfieHudView.setSelfieState(SelfieHudView.SelfieState.BAD);
        }
    }

    /**
     * Picks one hint by fixed priority: upright, face found, uniform lighting, exposure, too far,
     * too close, sharpness. If none applies, the hint is empty, which includes a face outside the
     * ellipse. The choice is throttled so a hint stays at least MESSAGE_DELAY_MS.
     */
    private String getPoorQualitySelfieMessage(final Result result, FacePositionIssue facePositionIssue) {

        Log.d(TAG, "getPoorQualitySelfieMessage: " + result);

        // Example: a hint chosen at t=5000 sets nextMessageUpdate to 6000, so calls at 5300 or
        // 5900 return the same text and the next new choice can happen at 6000.
        if (System.currentTimeMillis() < nextMessageUpdate) {

            return lastMessageShown;
        }
        nextMessageUpdate = System.currentTimeMillis() + MESSAGE_DELAY_MS;

        if (!result.isDeviceUpright()) {
            lastMessageShown = "Hold\nphone\nupright";
            return lastMessageShown;
        } else if (facePositionIssue == FacePositionIssue.NOT_FOUND) {
            lastMessageShown = "Can't\nsee your\nface";
            return lastMessageShown;
        } else if (!result.getQualityResult().hasUniformLighting()) {
            lastMessageShown = "Hold phone\nstill or\nimprove\nlighting";
            return lastMessageShown;
        } else if (!result.getQualityResult().hasAcceptableExposure()) {
            lastMessageShown = "Image\ntoo\ndark";
            return lastMessageShown;
        } else if (facePositionIssue == FacePositionIssue.TOO_FAR) {
            lastMessageShown = "Move\nthe phone\ncloser";
            return lastMessageShown;
        } else if (facePositionIssue == FacePositionIssue.TOO_CLOSE) {
            lastMessageShown = "Move\nthe phone\nback";
            return lastMessageShown;
        } else if (!result.getQualityResult().hasAcceptableSharpness()) {
            lastMessageShown = "Hold phone\nstill or\nimprove\nlighting";
            return lastMessageShown;
        } else {
            lastMessageShown = "";
            return lastMessageShown;
        }
    }

    /**
     * Classifies the face rectangle against the HUD ellipse. Area ratio is face area divided by
     * frame area. For example, a 300x400 face in a 720x1280 frame gives 120000/921600, about 0.13,
     * so a face inside the ellipse is TOO_FAR. Too close is tested first, then containment, then
     * too far.
     */
    private FacePositionIssue checkFacePosition(int analyzedImageWidth,
                                                int analyzedImageHeight,
                                                Rect faceRectAnalyzed) {

        FacePositionIssue facePositionIssue = FacePositionIssue.OK;

        if(selfieHudView != null) {

            // Rotations of 90 or 270 mean the frame's width and height are swapped relative to the
            // portrait preview.
            boolean imageWidthAndHeightSwapped = analysisImageRotation != 0 && analysisImageRotation != 180;// portrait mode
            RectF faceRectScaled = new RectF(faceRectAnalyzed);
            float faceRectArea = faceRectScaled.width() * faceRectScaled.height();
            float analyzedImageArea = (float) analyzedImageWidth * analyzedImageHeight;
            lastFaceAreaRatio = faceRectArea / analyzedImageArea;

            // An empty or degenerate rectangle gives area 0, which is reported as no face.
            if (lastFaceAreaRatio <= 0) {//not found
                facePositionIssue = FacePositionIssue.NOT_FOUND;
            } else {
                Matrix matrix = new Matrix();

                if (imageWidthAndHeightSwapped) {
                    // For a rotated frame, view width is divided by frame height and view height
                    // by frame width. Example: a 1280x720 frame shown in a 1080x1920 view gives
                    // 1080/720 = 1.5 and 1920/1280 = 1.5.
                    float scaleX = (float) cameraView.getWidth() / (float) analyzedImageHeight; // portrait mode so reversed
                    float scaleY = (float) cameraView.getHeight() / (float) analyzedImageWidth;
                    matrix.setScale(scaleX, scaleY);
                } else {
                    float scaleX = (float) cameraView.getWidth() / (float) analyzedImageWidth; //size of the screen capture / analyzed image size
                    float scaleY = (float) cameraView.getHeight() / (float) analyzedImageHeight;
                    matrix.setScale(scaleX, scaleY);
                }

                matrix.mapRect(faceRectScaled); //map face rectangle to the preview view


                matrix.reset();
                // Mirrors the mapped rectangle horizontally about the view centre, so it lines up
                // with the mirrored preview before comparison with the ellipse.
                matrix.setScale(-1, 1, cameraView.getWidth() / 2f, cameraView.getHeight() / 2f);
                matrix.mapRect(faceRectScaled);

                RectF targetRect = new RectF(selfieHudView.getEllipseRect());

                if (lastFaceAreaRatio > MAX_FACE_AREA_RATIO) {
                    facePositionIssue = FacePositionIssue.TOO_CLOSE;
                } else if (!(targetRect.contains(faceRectScaled))) { //this checks if the target ellipse contains the face rect
                    facePositionIssue = FacePositionIssue.OUT_OF_BOUNDARIES;
                } else if (lastFaceAreaRatio < MIN_FACE_AREA_RATIO) {
                    facePositionIssue = FacePositionIssue.TOO_FAR;
                }
            }
        }
        else
        {
            // Without a HUD view there is no target ellipse, so the face is reported as not found.
            facePositionIssue = FacePositionIssue.NOT_FOUND;
        }

        return facePositionIssue;
    }

    // Take a picture for auth...
    private void takeAutomaticPhoto() {

        Log.d(TAG, "takeAutomaticPhoto: state = " + fragmentState + " imageCapture.getCaptureMode()=" + imageCapture.getCaptureMode());

        if(isCapturingImage) {
            Log.d(TAG, "Already busy with capture process, ignore");
            return;
        }

        isCapturingImage = true;

        fragmentState = FragmentState.HOLDING;

        feedbackText.setText("Hold face");
        feedbackText.setVisibility(View.VISIBLE);

        // The callback runs on the main executor, so the view updates inside it happen on the UI
        // thread.
        imageCapture.takePicture(
                ContextCompat.getMainExecutor(requireContext()),
                new ImageCapture.OnImageCapturedCallback() {
                    @SuppressLint("UnsafeOptInUsageError")
                    @Override
                    public void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
                        super.onCaptureSuccess(imageProxy);

                        Log.d(TAG, "imageCapture.takePicture.onCaptureSuccess: " + (System.currentTimeMillis() - qualityDetectionTimeInMillis) + "stored time: " + qualityDetectionTimeInMillis);

                        FidoSession.getSession().getAuthenticateEvent()
                                .setQualityDetectionTimeInMillis(System.currentTimeMillis() - qualityDetectionTimeInMillis);


                        // The bitmap and rotation must be read before imageProxy.close() below,
                        // which releases the underlying image.
                        selfieBitmap = MiscUtils.imageProxyToBitmap(imageProxy);
                        selfieBitmapRotation = imageProxy.getImageInfo().getRotationDegrees();

                        feedbackText.setVisibility(View.INVISIBLE);

                        // Capture and camera are stopped before submission so no further frames
                        // are analyzed or photos requested while authenticating.
                        stopCapture();
                        stopCamera();
                        imageProxy.close();

                        submitPhotoForAuthentication();
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        Log.d(TAG, "imageCapture.takePicture.onError: " + exception);
                        // A failed photo clears the busy flag and returns to CAPTURING, which lets
                        // the analyzer resume and a later good frame retry.
                        isCapturingImage = false;
                        fragmentState = FragmentState.CAPTURING;
                        showMessage("");
                    }
                }
        );
    }

    private void abortAutomaticSelfie() {

        Log.d(TAG, "abortAutomaticSelfie: ");

        // Returns to CAPTURING so the analyzer passes frames again, and hides the feedback text.
        fragmentState = FragmentState.CAPTURING;
        feedbackText.setVisibility(View.INVISIBLE);
    }

    private void startCapture() {
        // The timestamp taken here is the base for every later elapsed-time value recorded as
        // quality detection time.
        captureStarted = true;
        qualityDetectionTimeInMillis = System.currentTimeMillis();
    }

    private void stopCapture() {
        captureStarted = false;
    }

    private void showMessage(String message) {

        // The feedback view is null once the view is destroyed, and late callbacks may still call
        // this, so the resulting NullPointerException is logged rather than thrown.
        try {
            Log.d(TAG, "showMessage: " + message);
            feedbackText.setText(message);
            feedbackText.setVisibility(View.VISIBLE);
        }catch(NullPointerException nullEx) {
            Log.e(TAG, nullEx.getLocalizedMessage(), nullEx);
        }
    }

    // Send a picture for auth...
    private void submitPhotoForAuthentication() {

        Log.d(TAG, "submitPhotoForAuthentication: ");

        try {
            messageTitle.setVisibility(View.INVISIBLE);
            if (selfieHudView != null) {
                selfieHudView.setVisibility(View.INVISIBLE);
            }
            backImage.setVisibility(View.INVISIBLE);

            showCurtain();

            processingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            closeImage.setVisibility(View.INVISIBLE);

            // The rotated copy is used only for the encoded image. The controller receives the
            // original bitmap and the rotation separately below.
            Bitmap bmp = BitmapTools.rotate(selfieBitmap, selfieBitmapRotation, false);

            FidoSession.getSession().setEncodedSelfieImage(MiscUtils.convertBitmapToBase64(bmp));

            int rotationInDegrees;
            // The controller is given the complement of the capture rotation. Example: a capture
            // rotation of 270 becomes 90, and 90 becomes 270, while 0 stays 0 instead of becoming
            // 360.
            if (selfieBitmapRotation == 0)
                rotationInDegrees = 0;
            else
                rotationInDegrees = 360 - selfieBitmapRotation;

            FidoSession.getSession().getFaceController().authenticateImage(
                    new YUV(selfieBitmap),
                    rotationInDegrees,
                    new FaceControllerProtocol.VerifyResultListener() {
                        @Override
                        public void onVerifyResult(int errorCode, RecognitionResult result, YUV yuvOutputImage) {

                            Log.d(TAG, "authenticateImage verifyResult = " + result + "errorCode = " + errorCode);

                            // The result only decides what is logged here; 2009 returns early and
                            // every other code ends the switch.
                            switch (errorCode) {
                                // image quality not good enough
                                case 2009:
                                    Log.d(TAG, "onVerifyResult: Error enroll quality");
                                    return;
                                // success
                                case 0:
                                    Log.d(TAG, "submitPhotoForAuthentication: success!");
                                    break;
                                default:
                                    Log.d(TAG, "onVerifyResult: some other error");
                                    break;
                            }
                        }
                    }
            );

        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Hides the three branding views and shows the curtain image in their place.
     */
    private void showCurtain() {
        meldetecLogoTop.setVisibility(View.INVISIBLE);
        meldetecLogoBottom.setVisibility(View.INVISIBLE);
        meldetecRobBlue.setVisibility(View.INVISIBLE);
        curtainImage.setVisibility(View.VISIBLE);
    }

    //-- Quality detection
    private class QualityAnalyzer implements ImageAnalysis.Analyzer {

        @SuppressLint({"UnsafeExperimentalUsageError", "UnsafeOptInUsageError"})
        @Override
        public void analyze(@NonNull ImageProxy proxy) {
            Log.d(TAG, "Calling QualityAnalyzerQualityAnalyzer.analyze isCapturingImage=" + isCapturingImage);

            final FaceControllerProtocol faceController =
                    FidoSession.getSession().getFaceController();

            if (cameraStarted) {

                // Disable analysis of the image once a bitmap is captured:
                if (captureStarted) {

                    // HOLDING is checked again below because takeAutomaticPhoto can change the
                    // state on the main thread while this frame is being wrapped.
                    if (proxy != null && faceController != null && fragmentState != FragmentState.HOLDING) {

                        try {
                            final YUV yuv = new YUV(proxy.getImage());

                            if (!analysisStarted) {
                                Log.d(TAG, "analyze: Starting analysis @ QualityAnalyzer.analyze");
                                // Stops any face capture left running from an earlier session
                                // before starting a new one with this frame's size.
                                faceController.stopFaceCapture();
                                startFaceControllerAnalysis(yuv.getWidth(), yuv.getHeight());
                            }

                            analysisImageRotation = proxy.getImageInfo().getRotationDegrees();

                            if (fragmentState != FragmentState.HOLDING) {
                                Log.d(TAG, "Calling FidoSession.getSession().getFaceController().analyzeImage(yuv) fragmentState=" + fragmentState + " isCapturingImage=" + isCapturingImage);
                                faceController.analyzeImage(
                                        yuv
                                );
                            }
                            else {
                                Log.d(TAG, "Fragment state changed after initial check: fragmentState=" + fragmentState);
                            }

                        } catch (Exception ex) {
                            Log.e(TAG, ex.getLocalizedMessage(), ex);
                        }
                    }
                }
            }
            // Every frame is closed, including skipped ones, because CameraX does not deliver the
            // next analysis frame until the current one is closed.
            if (proxy != null) {
                proxy.close();
            }
        }
    }
}
