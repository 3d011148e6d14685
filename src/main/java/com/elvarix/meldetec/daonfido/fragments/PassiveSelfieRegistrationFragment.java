/*
 * Runs the selfie step of a face registration with CameraX. It binds a front camera (or the back
 * one if there is no front camera) with preview, frame analysis and still capture, and feeds each
 * analysed frame to the session's face controller. A custom quality checker accepts a frame only
 * when the device is upright, the quality scores pass and the face sits inside the HUD ellipse at
 * a suitable size. The first accepted frame triggers a still photo, which stops the camera and
 * shows a confirmation screen; accepting submits the photo, and retaking restarts the camera. The
 * main thread and the single analysis thread coordinate through volatile flags and fragmentState.
 */
package com.elvarix.meldetec.daonfido.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraMetadata;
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
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.controller.LockResult;
import com.qualevik.sdk.face.BitmapTools;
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
 * The captured bitmap and its rotation are kept between capture and acceptance. They only hold a
 * usable photo once fragmentState has reached CONFIRMING.
 */
public class PassiveSelfieRegistrationFragment extends Fragment {

    private static final long CAPTURE_DELAY_MS = 2000;
    /**
     * Upper bound on face rectangle area divided by analysis frame area. Above it
     * checkFacePosition reports TOO_CLOSE before testing the ellipse, so a face at ratio 0.40 is
     * TOO_CLOSE even when it also spills outside the ellipse.
     */
    public static final float MAX_FACE_AREA_RATIO = 0.35f;
    /**
     * Minimum gap between changes of the poor-quality hint, so the text changes at most once a
     * second however fast frames arrive.
     */
    private static final long MESSAGE_DELAY_MS = 1000;
    /**
     * Lower bound on the face-to-frame area ratio. For example, a 200x200 face in a 640x480 frame
     * gives 40000 / 307200 ≈ 0.13, which is below 0.15, so the result is TOO_FAR if the face is
     * inside the ellipse.
     */
    public static final float MIN_FACE_AREA_RATIO = 0.15f;

    private static final String TAG = "PassiveSelfieRegistrationFragment";
    private static final String VIEW_RESOURCE_NAME = "fragment_passive_register";
    private static final String VIEW_RESOURCE_TYPE = "layout";

    /**
     * Fractions that startFaceControllerAnalysis turns into integer percentages (0.24 becomes 24,
     * 0.30 becomes 30). Those are compared with the integer exposure and sharpness scores from the
     * SDK result bundle.
     */
    private float DEFAULT_EXPOSURE_THRESHOLD = 0.24f;
    private float DEFAULT_SHARPNESS_THRESHOLD = 0.30f;

    private View rootView;
    private ConstraintLayout captureLayout;
    private LinearLayout buttonGroup;
    private ConstraintLayout confirmationHeader;
    private PreviewView cameraView;
    private TextView feedbackText;
    private ConstraintLayout confirmationLayout;
    private Button acceptPhotoButton;
    private Button retakePhotoButton;
    private Button cancelButton;
    private ImageView capturedPhotoImage;
    private ImageView backImage;
    private ImageView closeImage;
    private TextView messageTitle;
    private TextView processingText;
    private ProgressBar progressBar;
    private ImageView curtainImage;
    private SelfieHudView selfieHudView;
    private ImageView meldetecLogoTop;
    private ImageView meldetecLogoBottom;
    private LinearLayout meldetecRobBlue;

    private ExecutorService cameraExecutor;
    private ProcessCameraProvider cameraProvider;
    private Preview cameraPreview;
    private ImageAnalysis cameraAnalysis;
    private ImageCapture imageCapture;

    /**
     * Unrotated bitmap from the still capture. The code rotates it only into copies for display
     * and base64 encoding, and recycles it in onDestroyView.
     */
    private Bitmap selfieBitmap;
    private int selfieBitmapRotation;
    /**
     * Rotation of the most recent analysis frame, overwritten on every frame. checkFacePosition
     * uses it to decide whether frame width maps to view width or view height.
     */
    private int analysisImageRotation;
    /**
     * Incremented only by the retake button. retry() writes the current value into the
     * registration event.
     */
    private int retries;

    /**
     * Set by startCapture. The elapsed time since this moment is stored as the quality detection
     * time on capture success or on any cancel.
     */
    private long qualityDetectionTimeInMillis;
    /**
     * Starts at zero, so the first poor-quality frame always computes a fresh message.
     */
    private long nextMessageUpdate;

    private float lastFaceAreaRatio = 0f;
    /**
     * Written inside the quality checker and read in onImageAnalyzed to pick the hint. It
     * therefore describes the frame most recently checked.
     */
    private FacePositionIssue lastFacePositionIssue = FacePositionIssue.OK;
    private String lastMessageShown = "";

    /**
     * Guard against overlapping takePicture calls. It is set in takeAutomaticPhoto and cleared
     * only when a photo fails or when face analysis is restarted.
     */
    volatile boolean isCapturingImage = false;

    /**
     * WAITING holds until a retry or a failed photo sets CAPTURING. HOLDING covers an in-flight
     * still capture, and CONFIRMING is the photo review screen. The analyzer skips frames only in
     * HOLDING.
     */
    private enum FragmentState { WAITING, CAPTURING, HOLDING, CONFIRMING }
    /**
     * Result of checkFacePosition. Anything other than OK makes the quality checker reject the
     * frame.
     */
    private enum FacePositionIssue { OK, TOO_CLOSE, TOO_FAR, OUT_OF_BOUNDARIES, NOT_FOUND };

    /**
     * Read on the analysis thread and written on the main thread, so it is volatile to make
     * changes visible across threads.
     */
    private volatile FragmentState fragmentState = FragmentState.WAITING;

    private FaceControllerProtocol faceController;

    /**
     * cameraStarted makes startCamera and stopCamera idempotent. analysisStarted says whether the
     * face controller has a running capture. captureStarted lets frames be analysed and photos be
     * taken.
     */
    private volatile boolean cameraStarted = false;
    private volatile boolean analysisStarted = false;
    private volatile boolean captureStarted = false;

    private int minEyeDistance = 60;
    private int maxEyeDistance = 200;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView start");

        //  Find the resource ID for the layout.
        int viewResID = getResources().getIdentifier(
                VIEW_RESOURCE_NAME,
                VIEW_RESOURCE_TYPE,
                getActivity().getPackageName());

        // The layout is resolved by name at runtime. If no layout with that name exists,
        // getIdentifier returns 0 and inflation throws.
        rootView = inflater.inflate(viewResID, container, false);

        // Find specific views within the inflated layout.
        captureLayout = rootView.findViewById(getResources().getIdentifier("capture_layout", "id", getActivity().getPackageName()));
        // Every view is looked up by string id, so these strings must match the ids in the layout.
        // messageTitle and the clickable views are used later in this method, so a mismatch fails
        // while the view is being created.
        buttonGroup = rootView.findViewById(getResources().getIdentifier("button_group", "id", getActivity().getPackageName()));
        confirmationHeader = rootView.findViewById(getResources().getIdentifier("header_group", "id", getActivity().getPackageName()));
        cameraView = rootView.findViewById(getResources().getIdentifier("camera_view", "id", getActivity().getPackageName()));
        feedbackText = rootView.findViewById(getResources().getIdentifier("feedback_message", "id", getActivity().getPackageName()));
        confirmationLayout = rootView.findViewById(getResources().getIdentifier("confirmation_layout", "id", getActivity().getPackageName()));
        acceptPhotoButton = rootView.findViewById(getResources().getIdentifier("accept_photo_button", "id", getActivity().getPackageName()));
        retakePhotoButton = rootView.findViewById(getResources().getIdentifier("retake_photo_button", "id", getActivity().getPackageName()));
        cancelButton = rootView.findViewById(getResources().getIdentifier("cancel_button", "id", getActivity().getPackageName()));
        capturedPhotoImage = rootView.findViewById(getResources().getIdentifier("captured_photo_image", "id", getActivity().getPackageName()));
        backImage = rootView.findViewById(getResources().getIdentifier("back_image", "id", getActivity().getPackageName()));
        closeImage = rootView.findViewById(getResources().getIdentifier("close_image", "id", getActivity().getPackageName()));
        messageTitle = rootView.findViewById(getResources().getIdentifier("message_title", "id", getActivity().getPackageName()));
        messageTitle.setVisibility(View.VISIBLE);
        processingText = rootView.findViewById(getResources().getIdentifier("processing", "id", getActivity().getPackageName()));
        progressBar = rootView.findViewById(getResources().getIdentifier("progress_bar", "id", getActivity().getPackageName()));
        curtainImage = rootView.findViewById(getResources().getIdentifier("curtain_image", "id", getActivity().getPackageName()));
        selfieHudView = rootView.findViewById(getResources().getIdentifier("selfie_hud_view", "id", getActivity().getPackageName()));

        meldetecLogoTop = rootView.findViewById(getResources().getIdentifier("meldetec_transparent_top", "id", getActivity().getPackageName()));
        meldetecLogoBottom = rootView.findViewById(getResources().getIdentifier("meldetec_transparent_bottom", "id", getActivity().getPackageName()));
        meldetecRobBlue = rootView.findViewById(getResources().getIdentifier("meldetec_rob_blue", "id", getActivity().getPackageName()));

        // Prepare for data capture.
        startCapture();
        // startCapture must run before the first analysis frame, because the analyzer ignores
        // frames while captureStarted is false. It also starts the quality detection timer.
        FidoSession.getSession().getRegistrationEvent().setStartTime(DateUtil.getFormattedDate(new Date()));
        retries = 0;

        // Set up button actions.
        acceptPhotoButton.setOnClickListener(view -> {
            // Both photo buttons are disabled so the submission cannot be triggered twice or mixed
            // with a retake. Cancel stays enabled, so the user can still leave while the progress
            // bar is shown.
            disableButton(acceptPhotoButton);
            disableButton(retakePhotoButton);
            enableButton(cancelButton);
            closeImage.setVisibility(View.INVISIBLE);
            showCurtain();
            buttonGroup.setVisibility(View.INVISIBLE);
            confirmationHeader.setVisibility(View.INVISIBLE);
            processingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The curtain and progress UI are set before submission. An error dialog from the
            // enrolment callback then appears over this state.
            submitPhotoForRegistration();
        });

        retakePhotoButton.setOnClickListener(view -> {
            disableButton(retakePhotoButton);
            disableButton(acceptPhotoButton);
            // The counter is incremented before retry() so that retry() records the updated count
            // in the registration event.
            retries++;
            retry();
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel, back and close all record the elapsed quality detection time first, then
                // hand control to FidoActivity.userCancelled. The activity decides what happens
                // next.
                FidoSession.getSession().getRegistrationEvent().setQualityDetectionTimeInMillis(System.currentTimeMillis()-qualityDetectionTimeInMillis);
                ((FidoActivity)getActivity()).userCancelled("User Cancelled", true, false);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FidoSession.getSession().getRegistrationEvent().setQualityDetectionTimeInMillis(System.currentTimeMillis()-qualityDetectionTimeInMillis);
                ((FidoActivity)getActivity()).userCancelled("User Cancelled", true, false);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FidoSession.getSession().getRegistrationEvent().setQualityDetectionTimeInMillis(System.currentTimeMillis()-qualityDetectionTimeInMillis);
                ((FidoActivity)getActivity()).userCancelled("User Cancelled", true, false);
            }
        });

        // Start the camera when the camera view is ready.
        cameraView.post(() -> startCamera());

        // Initial prompt. showMessage replaces it once frames are analysed.
        feedbackText.setText("Position\nyour\nface");

        Log.d(TAG, "onCreateView end");
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();

        // Cleanup runs inside one try, so an exception stops the remaining assignments and is
        // swallowed.
        try {
            if (selfieBitmap != null) {
                // Frees the pixel memory of the captured selfie. The field itself keeps the
                // recycled bitmap.
                selfieBitmap.recycle();
            }
            rootView = null;
            captureLayout = null;
            buttonGroup = null;
            confirmationHeader = null;
            cameraView = null;
            feedbackText = null;
            confirmationLayout = null;
            acceptPhotoButton = null;
            retakePhotoButton = null;
            cancelButton = null;
            capturedPhotoImage = null;
            backImage = null;
            closeImage = null;
            messageTitle = null;
            processingText = null;
            progressBar = null;
            curtainImage = null;
            selfieHudView = null;
            if (cameraExecutor != null) {
                // Shutting down the analysis executor stops it from accepting further frame tasks.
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
        }
        catch (Exception e)
        {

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

        // On returning to the screen during confirmation, the preview image is rebuilt from the
        // stored unrotated bitmap and rotation.
        if (fragmentState == FragmentState.CONFIRMING) { // If the fragment is in the confirmation state.
            Log.d(TAG, "## Fragment state confirming");

            // Rotate the captured selfie bitmap to the correct orientation and display it.
            Log.d(TAG, "# selfie rotation: " + selfieBitmapRotation);
            Bitmap correctedBitmap = BitmapTools.rotate(selfieBitmap, selfieBitmapRotation, true);
            capturedPhotoImage.setImageBitmap(correctedBitmap);
            capturedPhotoImage.setVisibility(View.VISIBLE);
        }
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

    // Capture control methods.
    private void startCapture() {
        // Also resets the timer, so after a retry the quality detection time counts only from the
        // new attempt.
        captureStarted = true;
        qualityDetectionTimeInMillis = System.currentTimeMillis();
    }

    private void stopCapture() {
        captureStarted = false;
    }

    private void startCamera() {
        // Check if the camera is already started to avoid restarting it.
        if (!cameraStarted) {
            // The flag is set before setup so a second call returns at once. It is only cleared by
            // stopCamera.
            cameraStarted = true;

            // Create a single-threaded executor for camera operations.
            cameraExecutor = Executors.newSingleThreadExecutor();

            // Get the CameraX ProcessCameraProvider instance.
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext());

            // get() blocks the calling (main) thread until the provider is ready. As a result, the
            // listener added below runs on the main executor with cameraProvider already assigned.
            try {
                // Retrieve the ProcessCameraProvider.
                cameraProvider = cameraProviderFuture.get();

                // Unbind any previously bound use cases.
                cameraProvider.unbindAll();

                // Set the default camera selector to the front-facing camera.
                CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

                // Check if the front-facing camera is available, otherwise use the back-facing camera.
                if (!cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
                    // hasCamera can throw CameraInfoUnavailableException, which the catch below
                    // handles.
                    cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                }

                // Set the camera selector to a local variable for use in the lambda.
                CameraSelector finalCameraSelector = cameraSelector;

                // Listen for the camera provider future completion to set up the camera.
                cameraProviderFuture.addListener(() -> {
                    // Initialize camera preview, analysis, and image capture with a resolution of 720x1280.
                    initCameraPreview(new Size(720, 1280));
                    // All three use cases ask for the same 720x1280 target. The analysis executor
                    // is created above, before initCameraAnalysis attaches the analyzer to it.
                    initCameraAnalysis(new Size(720, 1280));
                    initImageCapture(new Size(720, 1280));

                    // Bind the selected camera and configured use cases to the lifecycle of this fragment.
                    cameraProvider.bindToLifecycle(
                            getViewLifecycleOwner(),    // Lifecycle owner of this fragment.
                            finalCameraSelector,        // Selected camera (front or back).
                            cameraPreview,              // Camera preview use case.
                            cameraAnalysis,             // Camera analysis use case.
                            imageCapture);              // Camera image capture use case.
                }, ContextCompat.getMainExecutor(requireContext())); // Execute on the main thread.
            } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
                // Errors are only printed. In that case no use cases are bound and cameraStarted
                // stays true.
                e.printStackTrace(); // Print stack trace if there's an exception in camera setup.
            }
        }
    }

    // Method to stop the camera and clean up resources.
    private void stopCamera() {
        Log.d(TAG, "stopCamera: cameraStarted = " + cameraStarted);
        // Stops at most once per start, because cameraStarted is cleared here and set again only
        // by startCamera.
        if (cameraStarted) {
            cameraStarted = false;
            if (analysisStarted) {
                // Face capture is stopped only if a frame has started it. Clearing analysisStarted
                // makes the first frame after a restart call startFaceControllerAnalysis again.
                FidoSession.getSession().getFaceController().stopFaceCapture();
                analysisStarted = false;
                showMessage("");
            }

            Log.d(TAG, "stopCamera: about to call faceController.stopFaceCapture()");
            if (cameraProvider != null) {
                // CameraX unbinding has to happen on the main thread, so it is posted there. This
                // lets stopCamera be called from any thread.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        cameraProvider.unbindAll();
                        // The executor is shut down here, so the next startCamera creates a new
                        // one for the new analyzer.
                        cameraExecutor.shutdown();
                        showMessage("");
                    });
                }

            }
        }
    }

    // Method to handle photo submission for registration.
    private void submitPhotoForRegistration() {
        Log.d(TAG, "submitPhotoForRegistration: ");

        try {
            // Rotate the selfie bitmap to the correct orientation.
            Bitmap bitmap = BitmapTools.rotate(selfieBitmap, selfieBitmapRotation, false);

            // Store the base64-encoded selfie image in the session.
            FidoSession.getSession().setEncodedSelfieImage(MiscUtils.convertBitmapToBase64(bitmap));

            // Register the image with the face controller.
            FidoSession.getSession().getFaceController().registerImage(
                    new YUV(selfieBitmap),              // Convert the selfie bitmap to YUV format.
                    360 - selfieBitmapRotation,         // Adjust the image rotation for processing.
                    new FaceControllerProtocol.EnrolResultListener() {
                        @Override
                        public void onEnrolResult(int errorCode, Result result, @Nullable YUV yuv) {
                            Log.d(TAG, "registerImage enrollResult = " + result + "errorCode = " + errorCode);

                            FragmentActivity activity = getActivity();

                            // Handle the enrollment result based on the error code.
                            switch (errorCode) {
                                // Success only logs. This callback does not navigate or change any
                                // view.
                                case 0: // success
                                    Log.d(TAG, "submitPhotoForRegistration: success!");
                                    break;

                                // Quality failure blocks the screen with a non-cancelable dialog.
                                // Cancel pops the navigation back stack; Retry calls retry()
                                // without incrementing retries.
                                case 2009: // enrollment quality error
                                    Log.d(TAG, "onEnrolResult: Error enroll quality");
                                    if (activity != null) {
                                        new AlertDialog.Builder(activity)
                                                .setMessage("Image not good enough")
                                                .setCancelable(false)
                                                .setNegativeButton("Cancel", (dialog, which) -> NavHostFragment.findNavController(PassiveSelfieRegistrationFragment.this).popBackStack())
                                                .setPositiveButton("Retry", (dialog, which) -> retry())
                                                .create()
                                                .show();
                                    }
                                    break;

                                // Any other code shows the numeric code in the dialog, with the
                                // same Cancel and Retry actions.
                                default:
                                    Log.d(TAG, "onEnrolResult: some other error");
                                    if (activity != null) {
                                        new AlertDialog.Builder(activity)
                                                .setMessage("Error occurred with enrollment: " + errorCode)
                                                .setCancelable(false)
                                                .setNegativeButton("Cancel", (dialog, which) -> NavHostFragment.findNavController(PassiveSelfieRegistrationFragment.this).popBackStack())
                                                .setPositiveButton("Retry", (dialog, which) -> retry())
                                                .create()
                                                .show();
                                    }
                                    break;
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Log any exceptions that occur during photo submission.
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    // Method to handle the automatic capture of a photo.
    private void takeAutomaticPhoto() {
        // The log line dereferences imageCapture, so this must only run after initImageCapture has
        // run.
        Log.d(TAG, "takeAutomaticPhoto: state = " + fragmentState + " imageCapture.getCaptureMode()=" + imageCapture.getCaptureMode());

        // If already capturing, ignore the request.
        if (isCapturingImage) {
            // Repeated good-quality frames can arrive while a photo is being taken. Only the first
            // one starts a capture.
            Log.d(TAG, "Already busy with capture process, ignore");
            return;
        }

        // Set the state to capturing and update the UI to show the "Hold face" message.
        isCapturingImage = true;
        // Entering HOLDING stops the analyzer from feeding more frames until a retry or a failed
        // photo changes the state.
        fragmentState = FragmentState.HOLDING;
        // HOLDING makes the analyzer skip frames, so no further quality results (and no further
        // capture attempts) are produced during the capture.
        feedbackText.setText("Hold face");
        feedbackText.setVisibility(View.VISIBLE);

        // Capture the image using the CameraX ImageCapture use case.
        imageCapture.takePicture(ContextCompat.getMainExecutor(requireContext()), new ImageCapture.OnImageCapturedCallback() {
            @SuppressLint("UnsafeOptInUsageError")
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                super.onCaptureSuccess(image);

                // Update the quality detection time in the session.
                Log.d(TAG, "imageCapture.takePicture.onCaptureSuccess: " + (System.currentTimeMillis()-qualityDetectionTimeInMillis) + "stored time: " + qualityDetectionTimeInMillis);
                // Records the time from startCapture to a successful still, overwriting any
                // earlier value.
                FidoSession.getSession().getRegistrationEvent().setQualityDetectionTimeInMillis(System.currentTimeMillis()-qualityDetectionTimeInMillis);

                // Convert the captured image to a Bitmap and store it.
                selfieBitmap = MiscUtils.imageProxyToBitmap(image);

                // Store the rotation information of the captured image.
                selfieBitmapRotation = image.getImageInfo().getRotationDegrees();

                // Update the UI to hide the feedback text, stop the capture and camera, and show the confirmation layout.
                feedbackText.setVisibility(View.INVISIBLE);
                // Order matters: stopCapture makes the analyzer ignore frames, stopCamera unbinds
                // the use cases, and image.close comes only after the bitmap and rotation have
                // been read from the proxy.
                stopCapture();
                stopCamera();
                image.close();
                showConfirmationLayout();
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                Log.d(TAG, "imageCapture.takePicture.onError: " + exception);
                // Clearing the guard and moving to CAPTURING lets the analyzer feed frames again,
                // so the next accepted frame tries another photo.
                isCapturingImage = false;
                fragmentState = FragmentState.CAPTURING;
                showMessage("");
            }
        });
    }

    // Analyzer that feeds camera frames to the face controller.
    private class QualityAnalyzer implements ImageAnalysis.Analyzer {
        @SuppressLint({"UnsafeExperimentalUsageError", "UnsafeOptInUsageError"})
        @Override
        public void analyze(@NonNull ImageProxy proxy) {
            // Runs on cameraExecutor, one frame at a time. The face controller is fetched from the
            // session on every frame rather than cached.
            Log.d(TAG, "Calling QualityAnalyzerQualityAnalyzer.analyze isCapturingImage=" + isCapturingImage);

            // Retrieve the face controller instance from the authentication session.
            FaceControllerProtocol faceController = FidoSession.getSession().getFaceController();

            // Check if the camera and capture are started and if the image and face controller are not null.
            if (cameraStarted && captureStarted && proxy != null && faceController != null) {

                // Perform the analysis unless the fragment is holding for a photo.
                if (fragmentState != FragmentState.HOLDING) {

                    // Frames that fail the flag or state checks are dropped without analysis, but
                    // they still reach proxy.close below.
                    try {
                        // Convert the image proxy to YUV format.
                        final YUV yuv = new YUV(proxy.getImage());

                        // Start the Face analysis if it has not been started yet.
                        if (!analysisStarted) {
                            Log.d(TAG, "analyze: Starting analysis @ QualityAnalyzer.analyze");
                            // Any earlier face capture is stopped before a new one starts with
                            // this frame's dimensions. After that, the checker and listener below
                            // are the ones in effect.
                            faceController.stopFaceCapture();
                            startFaceControllerAnalysis(yuv.getWidth(), yuv.getHeight());
                        }

                        // Store the rotation information of the analyzed image.
                        analysisImageRotation = proxy.getImageInfo().getRotationDegrees();

                        // Analyze the image using the face controller unless the state changed to HOLDING meanwhile.
                        if (fragmentState != FragmentState.HOLDING) {
                            // State is checked again because the main thread can switch to HOLDING
                            // while this frame is being converted or analysis is being started.
                            Log.d(TAG, "Calling FidoSession.getSession().getFaceController().analyzeImage(yuv) fragmentState=" + fragmentState + " isCapturingImage=" + isCapturingImage);
                            faceController.analyzeImage(yuv);
                        } else {
                            Log.d(TAG, "Fragment state changed after initial check: fragmentState=" + fragmentState);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }
                }
            }

            // Close the image proxy to release resources.
            if (proxy != null) {
                // Each frame must be closed, because ImageAnalysis delivers no new frames while
                // earlier ones are still held.
                proxy.close();
            }
        }

        @Override
        public int getTargetCoordinateSystem() {
            // These three methods only delegate to the interface defaults.
            return ImageAnalysis.Analyzer.super.getTargetCoordinateSystem();
        }

        @Override
        public void updateTransform(Matrix matrix) {
            ImageAnalysis.Analyzer.super.updateTransform(matrix);
        }

        @Override
        public Size getDefaultTargetResolution() {
            return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
        }
    }

    private void startFaceControllerAnalysis(int width, int height) {
        Log.d(TAG, "startFaceControllerAnalysis: ");
        // Set first so later frames skip this setup until stopCamera clears it.
        analysisStarted = true;

        // The capture guard is cleared here and when a photo fails. This runs on the first analyzed frame after
        // analysisStarted has been reset, so a new photo can be taken after a retry.
        isCapturingImage = false;

        // With the defaults, exposureThreshold is Math.round(24.0) = 24 and sharpnessThreshold is
        // 30.
        final int exposureThreshold = Math.round(DEFAULT_EXPOSURE_THRESHOLD * 100);
        final int sharpnessThreshold = Math.round(DEFAULT_SHARPNESS_THRESHOLD * 100);

        // Set a custom image quality checker for the face controller.
        FidoSession.getSession().getFaceController().setImageQualityChecker(new FaceControllerProtocol.ImageQualityChecker() {
            @Override
            public boolean isQualityImage(final Result result, final ControllerConfiguration config) {
                // Missing keys read as 0, which fails the score check. The SDK's own
                // acceptable-quality flag can still pass the frame.
                int exposureScore = result.getQualityResult().getBundle().getInt("result.exposure.score", 0);
                int sharpnessScore = result.getQualityResult().getBundle().getInt("result.sharpness.score", 0);
                // Side effect: the position result is stored for onImageAnalyzed. It also
                // refreshes lastFaceAreaRatio through checkFacePosition.
                lastFacePositionIssue = checkFacePosition(width, height, result.getQualityResult().getFaceRectangle());

                boolean exposureAndSharpnessCheck = (exposureScore >= exposureThreshold && sharpnessScore >= sharpnessThreshold);
                boolean acceptableQualityCheck = result.getQualityResult().hasAcceptableQuality();
                Log.d(TAG, "isQualityImage: acceptableQualityCheck = " + result.getQualityResult().hasAcceptableQuality());

                // Example: exposure 20 fails the score check, but if hasAcceptableQuality is true,
                // the device is upright and the position is OK, the frame is still accepted.
                return result.isDeviceUpright() && (exposureAndSharpnessCheck || acceptableQualityCheck) && lastFacePositionIssue == FacePositionIssue.OK;
            }
        });

        // Start the face capture using the face controller.
        FidoSession.getSession().getFaceController().startFaceCapture(width, height, new FaceControllerProtocol.FaceAnalysisListener() {
            @Override
            public void onAlert(int alertCode) {
                Log.d(TAG, "onAlert: " + alertCode);
            }

            @Override
            public void onFailure(AuthenticatorError error, LockResult lockResult) {
                Log.d(TAG, "onFailure: " + error.getMessage());
                // A failure resets the attempt count and resumes processing, so capture continues
                // instead of ending.
                FidoSession.getSession().getFaceController().resetRegistrationAttempts();
                FidoSession.getSession().getFaceController().resumeRegistrationProcessing();
            }

            @Override
            public void onImageAnalyzed(YUV image, Result result, boolean goodQualitySelfie) {
                Log.d(TAG, "onImageAnalyzed cameraStarted=" + cameraStarted + " captureStarted=" + captureStarted + " isCapturingImage=" + isCapturingImage);
                // The HUD turns GOOD even when captureStarted is false. In that case no photo is
                // taken.
                if (goodQualitySelfie) {
                    onGoodQualitySelfie();
                    if (captureStarted) {
                        takeAutomaticPhoto();
                    }
                } else {
                    // The hint goes through the one-second throttle, so a new issue may show up to
                    // a second late.
                    onPoorQualitySelfie(getPoorQualitySelfieMessage(result, lastFacePositionIssue));
                }
            }

            @Override
            public void onLivenessEvent(FaceControllerProtocol.LivenessEventInfo livenessEventInfo) {
                Log.d(TAG, "onLivenessEvent: " + livenessEventInfo);
            }
        }, captureCompleteResult -> {
            Log.d(TAG, "onCaptureComplete: ");
            // Completion stops both capture and camera whatever the result. A type other than
            // "TerminateSuccess" is only logged.
            stopCapture();
            stopCamera();

            // Handle capture completion based on the type of result.
            if (!captureCompleteResult.getType().equals("TerminateSuccess")) {
                Log.e(TAG, "Capture failed");
            }
        });
    }

    // Initialize camera analysis with the specified resolution.
    private void initCameraAnalysis(Size cameraResolution) {
        Log.d(TAG, "initCameraAnalysis: ");
        cameraAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(cameraResolution)
                .build();
        // The analyzer runs on cameraExecutor, which startCamera creates before this is called.
        cameraAnalysis.setAnalyzer(cameraExecutor, new QualityAnalyzer());
    }

    // Initialize the camera preview with the specified resolution.
    private void initCameraPreview(Size cameraResolution) {
        Log.d(TAG, "initCameraPreview: ");
        cameraPreview = new Preview.Builder()
                .setTargetResolution(cameraResolution)
                .build();
        // Preview frames are drawn into the layout's PreviewView.
        cameraPreview.setSurfaceProvider(cameraView.getSurfaceProvider());
    }

    // Initialize image capture with the specified resolution.
    @SuppressLint("UnsafeOptInUsageError")
    private void initImageCapture(Size cameraResolution) {
        Log.d(TAG, "initCameraCapture: ");
        ImageCapture.Builder builder = new ImageCapture.Builder();
        // Minimum latency mode shortens the time between takePicture and the callback, while the
        // user is told to hold still.
        builder.setTargetResolution(cameraResolution)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);

        // Set the noise reduction mode using Camera2 interop.
        new Camera2Interop.Extender<>(builder).setCaptureRequestOption(CaptureRequest.NOISE_REDUCTION_MODE, CameraMetadata.NOISE_REDUCTION_MODE_OFF);
        // Noise reduction is turned off through Camera2 interop on the builder, before build(), so
        // the option is part of the built use case.
        imageCapture = builder.build();
    }

    // Retry the image capture process.
    private void retry() {
        try {
            // Every step below sits inside one try, so an exception stops the remaining UI resets
            // and is only logged.
            Log.d(TAG, "retry: cameraStarted = " + cameraStarted + " analysisStarted = " + analysisStarted);

            // Resume registration processing.
            FidoSession.getSession().getFaceController().resumeRegistrationProcessing();

            // Restart the camera and reset the UI elements.
            startCamera();
            // startCamera does nothing unless stopCamera has cleared cameraStarted. After a photo
            // it has, so the camera is bound again.
            showMessage("");
            // CAPTURING lifts the HOLDING block. isCapturingImage is cleared later, when the first
            // new frame restarts face analysis.
            fragmentState = FragmentState.CAPTURING;
            captureLayout.setVisibility(View.VISIBLE);
            confirmationLayout.setVisibility(View.INVISIBLE);
            curtainImage.setVisibility(View.INVISIBLE);
            processingText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            meldetecLogoTop.setVisibility(View.VISIBLE);
            meldetecLogoBottom.setVisibility(View.VISIBLE);
            meldetecRobBlue.setVisibility(View.VISIBLE);
            closeImage.setVisibility(View.VISIBLE);
            FidoSession.getSession().getRegistrationEvent().setRetries(retries);
            // Restarts the timer and reopens the analyzer gate for the new attempt.
            startCapture();
            enableButton(acceptPhotoButton);
            enableButton(retakePhotoButton);
            if (selfieHudView != null) {
                // The HUD goes back to NEUTRAL until the next analysed frame sets GOOD or BAD.
                selfieHudView.setSelfieState(SelfieHudView.SelfieState.NEUTRAL);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    // Handle the scenario when a good quality selfie is detected.
    private void onGoodQualitySelfie() {
        Log.d(TAG, "onGoodQualitySelfie: ");

        if (selfieHudView != null) {
            selfieHudView.setSelfieState(SelfieHudView.SelfieState.GOOD);
        }
        showMessage("Hold...");
    }

    // Handle the scenario when a poor quality selfie is detected.
    private void onPoorQualitySelfie(String msg) {
        Log.d(TAG, "onPoorQualitySelfie: " + msg);

        showMessage(msg);
        if (selfieHudView != null) {
            selfieHudView.setSelfieState(SelfieHudView.SelfieState.BAD);
        }
    }

    // Display the confirmation layout after a good quality selfie is captured.
    private void showConfirmationLayout() {
        Log.d(TAG, "retry showConfirmationLayout: ");
        // The guard makes repeated calls harmless: the bitmap is rotated and the layouts are
        // switched only once per capture.
        if (fragmentState != FragmentState.CONFIRMING) {
            fragmentState = FragmentState.CONFIRMING;

            Log.d(TAG, "# selfie rotation: " + selfieBitmapRotation);
            // Rotate and display the captured selfie image.
            Bitmap correctedBitmap = BitmapTools.rotate(selfieBitmap, selfieBitmapRotation, true);
            capturedPhotoImage.setImageBitmap(correctedBitmap);
            captureLayout.setVisibility(View.INVISIBLE);
            confirmationLayout.setVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.VISIBLE);
            confirmationHeader.setVisibility(View.VISIBLE);
            // The camera view is left visible, although its use cases have already been unbound by
            // stopCamera.
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    private void showMessage(String msg) {
        try {
            Log.d(TAG, "showMessage: " + msg);
            // The NullPointerException catch covers calls that arrive after onDestroyView has set
            // feedbackText to null.
            feedbackText.setText(msg);
            feedbackText.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    // Disable the given button and make it appear dimmed.
    private void disableButton(Button button) {
        Log.d(TAG, "disableButton: " + button.getText());
        // Both appearance and clickability change together. These are the only two properties
        // enableButton restores.
        button.setAlpha(0.5f);
        button.setClickable(false);
    }

    // Enable the given button and restore its original appearance.
    private void enableButton(Button button) {
        Log.d(TAG, "enableButton: " + button.getText());
        button.setAlpha(1.0f);
        button.setClickable(true);
    }

    private void showCurtain() {
        Log.d(TAG, "showCurtain");
        meldetecLogoTop.setVisibility(View.INVISIBLE);
        meldetecLogoBottom.setVisibility(View.INVISIBLE);
        meldetecRobBlue.setVisibility(View.INVISIBLE);
        // The curtain covers the confirmation screen while the photo is being submitted. retry()
        // hides it again.
        curtainImage.setVisibility(View.VISIBLE);
    }

    //  Check the position of the detected face in relation to the HUD view, and return any issues found
    private FacePositionIssue checkFacePosition(int frameWidth, int frameHeight, Rect faceRect) {
        // Without the HUD view there is no ellipse to test, so the face is reported as NOT_FOUND.
        if (selfieHudView != null) {
            final RectF faceRectF = new RectF(faceRect);

            // The area ratio uses the raw face rectangle in frame pixels, computed before any
            // mapping to view coordinates.
            final float faceArea = (faceRectF.width() * faceRectF.height());
            final float videoFrameArea = ((float) frameWidth * (float) frameHeight);

            // Check the ratio of the face area to the video frame area.
            lastFaceAreaRatio = faceArea / videoFrameArea;

            // Return NOT_FOUND if the face area ratio is less than or equal to 0.
            if (lastFaceAreaRatio <= 0.0f) {
                // An empty or zero-size rectangle gives ratio 0 and is reported as NOT_FOUND.
                return FacePositionIssue.NOT_FOUND;
            }

            // Translate the face rectangle coordinates to display view coordinates.
            Matrix transform = new Matrix();
            // At rotation 90 or 270, frame axes swap relative to the view. For example, a 640x480
            // frame in a 1080x1920 view scales x by 1080/480 = 2.25 and y by 1920/640 = 3.0.
            if (analysisImageRotation == 180 || analysisImageRotation == 0) {
                transform.setScale(cameraView.getWidth() / ((float) frameWidth), cameraView.getHeight() / ((float) frameHeight));
            } else {
                transform.setScale(cameraView.getWidth() / ((float) frameHeight), cameraView.getHeight() / ((float) frameWidth));
            }
            transform.mapRect(faceRectF);

            // Mirror the rectangle horizontally around the view centre.
            transform.reset();
            // Mirrors x around the view centre. In a 1080-wide view, a span of 100 to 300 becomes
            // 780 to 980; mapRect keeps left below right.
            transform.setScale(-1, 1, ((float) cameraView.getWidth()) / 2, ((float) cameraView.getHeight()) / 2);
            transform.mapRect(faceRectF);

            final RectF ellipseRect = new RectF(selfieHudView.getEllipseRect());

            // Size-too-large is checked first, then containment in the ellipse, then
            // size-too-small, so only the first issue found is returned.
            if (lastFaceAreaRatio > MAX_FACE_AREA_RATIO)
                return FacePositionIssue.TOO_CLOSE;
            else if (!ellipseRect.contains(faceRectF))
                return FacePositionIssue.OUT_OF_BOUNDARIES;
            else if (lastFaceAreaRatio < MIN_FACE_AREA_RATIO) {
                return FacePositionIssue.TOO_FAR;
            }

            return FacePositionIssue.OK;
        }

        return FacePositionIssue.NOT_FOUND;
    }

    //  Determine the appropriate message to display based on the quality of the captured selfie and the position of the face
    private String getPoorQualitySelfieMessage(Result resultSelfie, FacePositionIssue facePositionIssue) {
        Log.d(TAG, "getPoorQualitySelfieMessage: " + resultSelfie);
        // Within a second of the last update the previous hint is returned unchanged, even if the
        // issue has changed.
        if (System.currentTimeMillis() < nextMessageUpdate) {
            return lastMessageShown;
        }
        nextMessageUpdate = System.currentTimeMillis() + MESSAGE_DELAY_MS;
        // Hints follow a fixed priority: upright, face found, lighting, exposure, distance,
        // sharpness, centring. Only the first failing check is shown.
        if (!resultSelfie.isDeviceUpright()) {
            lastMessageShown = "Hold\nphone\nupright";
        } else if (facePositionIssue == FacePositionIssue.NOT_FOUND) {
            lastMessageShown = "Can't\nsee your\nface";
        } else if (!resultSelfie.getQualityResult().hasUniformLighting()) {
            lastMessageShown = "Hold phone\nstill or\nimprove\nlighting";
        } else if (!resultSelfie.getQualityResult().hasAcceptableExposure()) {
            lastMessageShown = "Image\ntoo\ndark";
        } else if (facePositionIssue == FacePositionIssue.TOO_FAR) {
            lastMessageShown = "Move\nthe phone\ncloser";
        } else if (facePositionIssue == FacePositionIssue.TOO_CLOSE) {
            lastMessageShown = "Move\nthe phone\nback";
        } else if (!resultSelfie.getQualityResult().hasAcceptableSharpness()) {
            lastMessageShown = "Hold phone\nstill or\nimprove\nlighting";
        } else if (!resultSelfie.getQualityResult().isFaceCentered()) {
            lastMessageShown = "Keep face\ncentered";
        } else {
            // When every listed check passes, the hint is empty. This happens, for example, when
            // only the exposure and sharpness score thresholds failed.
            lastMessageShown = "";
        }
        return lastMessageShown;
    }
}
