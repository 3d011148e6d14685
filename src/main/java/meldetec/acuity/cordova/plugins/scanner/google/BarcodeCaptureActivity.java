/*
 * Shows the camera preview, feeds its frames to a Mobile Vision detector and finishes with the
 * first barcode found or when the timer runs out. onCreate reads the intent extras, sizes the
 * viewfinder and builds the detector. It then either waits for the preview surface or asks for the
 * camera permission. surfaceCreated opens the camera through a CameraOperation and routes every
 * preview frame to the detector, and onBarcodeDetected sets the result. The camera is released
 * when the surface goes or the screen is destroyed.
 */
package meldetec.acuity.cordova.plugins.scanner.google;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import meldetec.acuity.cordova.plugins.scanner.AndroidScanner;
import meldetec.acuity.cordova.plugins.scanner.google.camera.GraphicOverlay;
import meldetec.acuity.cordova.plugins.scanner.huawei.draw.CameraOperation;
import meldetec.acuity.cordova.plugins.scanner.huawei.utils.CordovaUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google scanner screen: the camera preview under a viewfinder, with the title and subtitle
 * given. Camera frames go to the Mobile Vision barcode detector; the first barcode read answers
 * CommonStatusCodes.SUCCESS with the "Barcode" extra. Back, a refused camera and the timeout
 * answer a non-zero code (SUCCESS is 0, the same value as RESULT_CANCELED).
 */
@SuppressWarnings("deprecation")
public class BarcodeCaptureActivity extends Activity implements BarcodeGraphicTracker.BarcodeUpdateListener, SurfaceHolder.Callback
{
    private static final String TAG = "BarcodeCaptureActivity";
    private static final int PERMISSION_REQUEST_CODE = 201;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraOperation cameraOperation = new CameraOperation();
    private BarcodeDetector barcodeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This is the default answer for any exit that sets no other result, such as a refused
        // permission or leaving the screen early.
        setResult(CommonStatusCodes.CANCELED);
        CordovaInterface cordova = AndroidScanner.getCordovaInterface();
        setContentView(CordovaUtils.rlayout(cordova, "activity_barcode_capture"));
        Intent intent = getIntent();

        try
        {
            // The "Title" extra is a JSON object string with optional "title" and "subtitle" keys.
            // A missing extra or bad JSON only leaves the two text views unchanged.
            JSONObject title = new JSONObject(intent.getStringExtra("Title"));
            ((TextView) findViewById(CordovaUtils.rid(cordova, "textView"))).setText(title.optString("title"));
            ((TextView) findViewById(CordovaUtils.rid(cordova, "subtitle"))).setText(title.optString("subtitle"));
        } catch (JSONException | NullPointerException e)
        {
            Log.d(TAG, "No title: " + e);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        View viewFinder = findViewById(CordovaUtils.rid(cordova, "viewfinder"));
        // The extras are fractions of the screen size: with the default 0.5 on a 1080-pixel-wide
        // screen the viewfinder is 540 pixels wide.
        viewFinder.getLayoutParams().width = (int) (metrics.widthPixels * intent.getDoubleExtra("ViewFinderWidth", 0.5));
        viewFinder.getLayoutParams().height = (int) (metrics.heightPixels * intent.getDoubleExtra("ViewFinderHeight", 0.7));

        GraphicOverlay<BarcodeGraphic> graphicOverlay = findViewById(CordovaUtils.rid(cordova, "graphicOverlay"));
        // The "DetectionTypes" extra is passed straight to the detector as its barcode format
        // flags.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(intent.getIntExtra("DetectionTypes", 1234)).build();
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(new BarcodeTrackerFactory(graphicOverlay, this)).build());

        // The preview surface is hooked up only when the camera is already granted; otherwise the
        // permission answer decides what happens next.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            ((SurfaceView) findViewById(CordovaUtils.rid(cordova, "surfaceView"))).getHolder().addCallback(this);
        } else
        {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }

        // The timeout is the "Timeout" extra in seconds, 19 by default, which gives 19000 ms;
        // onDestroy cancels this timer.
        handler.postDelayed(() -> {
            setResult(CommonStatusCodes.TIMEOUT);
            finish();
        }, intent.getIntExtra("Timeout", 19) * 1000L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // Recreating runs onCreate again. This time it finds the permission granted, adds the
            // surface callback and starts a fresh timer, since onDestroy removed the old one.
            recreate();
        } else
        {
            // On refusal the screen closes with the CANCELED result that onCreate set.
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            cameraOperation.open(holder);
        } catch (IOException e)
        {
            Log.w(TAG, e);
            // Without a camera no frames reach the detector, so the screen can only end by the
            // timeout or by the user.
            return;
        }
        Camera camera = cameraOperation.getCamera();
        // The preview size is read once here, and every frame is handed to the detector with this
        // width and height as NV21.
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback((data, frameCamera) -> barcodeDetector.receiveFrame(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build()));
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        cameraOperation.close();
    }

    @Override
    public void onBarcodeDetected(Barcode barcode)
    {
        runOnUiThread(() -> {
            // Detections can still arrive after the first result has finished the screen; this
            // check lets only the first one set the result.
            if (!isFinishing())
            {
                setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The order matters. The timer goes first so that it cannot replace the result. The camera
        // is closed, which stops its preview frames, before the detector those frames feed is
        // released.
        handler.removeCallbacksAndMessages(null);
        cameraOperation.close();
        barcodeDetector.release();
        super.onDestroy();
    }
}
