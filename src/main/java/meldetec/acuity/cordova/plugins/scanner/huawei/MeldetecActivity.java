/*
 * Full-screen camera activity that scans codes with HMS Scan Kit and finishes by itself after a
 * timeout. onStart checks the camera permission; once it is granted, createCameraSource inflates
 * the layout, reads mode, scan types, timeout and header settings from the launching Intent, sizes
 * the preview surface and schedules the timed finish. Opening the camera depends on the surface.
 * onResume registers SurfaceCallBack, whose surfaceCreated calls initCamera, or calls initCamera
 * directly when the surface already exists. onPause tears down the handler and camera so the next
 * resume rebuilds them.
 */
package meldetec.acuity.cordova.plugins.scanner.huawei;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import meldetec.acuity.cordova.plugins.scanner.AndroidScanner;
import meldetec.acuity.cordova.plugins.scanner.huawei.draw.CameraOperation;
import meldetec.acuity.cordova.plugins.scanner.huawei.draw.MeldetecHandler;
import meldetec.acuity.cordova.plugins.scanner.huawei.draw.ScanResultView;
import meldetec.acuity.cordova.plugins.scanner.huawei.utils.CordovaUtils;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldetecActivity extends Activity {

    private static final String TAG = MeldetecActivity.class.getSimpleName();

    private MeldetecHandler handler;
    private SurfaceCallBack surfaceCallBack;
    /**
     * True while the preview surface exists. surfaceCreated sets it, surfaceDestroyed clears it
     * and createCameraSource resets it. It decides whether onResume opens the camera at once or
     * waits for surfaceCreated.
     */
    private boolean isShow;

    private SurfaceHolder surfaceHolder;
    public static final String SCAN_RESULT = "scanResult";
    /**
     * Mode values compared with the decode_mode extra. In the two multiprocessor modes the back
     * button and the timeout set RESULT_CANCELED before finishing.
     */
    public static final int MULTIPROCESSOR_SYN_CODE = 444;
    public static final int MULTIPROCESSOR_ASYN_CODE = 555;
    public static final int BITMAP_CODE = 333;
    public static final String DECODE_MODE = "decode_mode";
    private int[] scanTypes;
    private int scanTypeVar1;
    private int mode;
    
    private String title;

    private TextView textTitle;
    private TextView subtitleView;
    private ImageView images;
    /**
     * Replaced by the "timeout" extra in createCameraSource.
     */
    private int timeout = 19;

    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Drawable ids looked up by name: index 0 is the torch-off icon, index 1 the torch-on icon.
     * They are resolved when the activity is constructed, so the Cordova interface must already be
     * available then.
     */
    private final int[] img = {CordovaUtils.rdraw(AndroidScanner.getCordovaInterface(), "torch_inactive"),
        CordovaUtils.rdraw(AndroidScanner.getCordovaInterface(), "torch_active")};

    private CameraOperation cameraOperation;


    public static final int REQUEST_CODE_PHOTO = 4371;

    public ScanResultView scanResultView;

    /**
     * Scales the preview to a 1080x1920 frame that covers the whole screen. It grows whichever
     * side falls short and centres the overflow with a negative margin. For a 1080x2340 screen the
     * ratios are 1.0 and 1.21875, so the else branch sets width 1316 and leftMargin -118. For
     * 1200x1920 the first branch sets height 2133 and topMargin -106.
     */
    private void adjustSurface(SurfaceView surfaceView) {
        if (surfaceView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            if (this.getSystemService(Context.WINDOW_SERVICE) != null) {
                WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    Point point = new Point();
                    display.getRealSize(point);

                    int currentWidth = point.x;
                    int currentHeight = point.y;

                    float multipliedWidth = (float) currentWidth / 1080f;
                    float multipliedHeight = (float) currentHeight / 1920f;

                    if (multipliedWidth > multipliedHeight) {
                        multipliedHeight = 1920 * multipliedWidth;
                        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.height = (int) multipliedHeight;

                        multipliedHeight = (-((layoutParams.height - currentHeight)) / 2f);
                        // The cast truncates toward zero, so a one-pixel overflow gives -0.5, cast
                        // to 0, and the margin is left as it was.
                        if ((int) multipliedHeight < 0) {
                            layoutParams.topMargin = (int) multipliedHeight;
                        }
                    } else {
                        multipliedWidth = 1080 * multipliedHeight;
                        layoutParams.width = (int) multipliedWidth;
                        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

                        multipliedWidth = (-((layoutParams.width - currentWidth)) / 2f);
                        if ((int) multipliedWidth < 0) {
                            layoutParams.leftMargin = (int) multipliedWidth;
                        }
                    }

                } else {
                    Log.e(TAG, "adjustSurface -> windowManager is null");
                }
            } else {
                Log.e(TAG, "adjustSurface -> WINDOW_SERVICE is null");
            }

        }
    }

    /**
     * Runs on every onStart once permission is held, so each start re-inflates the layout, resets
     * isShow and posts another timed finish.
     */
    private void createCameraSource() {
        Log.d(TAG, "createCameraSource");
        setContentView(CordovaUtils.rlayout(AndroidScanner.getCordovaInterface(), "activity_meldetec"));
        Intent intent = getIntent();
        if (null != intent) {
            try {
                // HuaweiScannerImpl puts no scanTypes extra, so for its launches this is null and
                // only scanTypeVar1 selects formats.
                scanTypes = intent.getIntArrayExtra("scanTypes");
                scanTypeVar1 = intent.getIntExtra("scanTypeVar1", 0);
                mode = intent.getIntExtra(DECODE_MODE, -1);
                timeout = intent.getIntExtra("timeout", 19);
                // A missing or malformed config skips the title setup below
                new JSONObject(getIntent().getStringExtra("Config"));
                title = intent.getStringExtra("Title");
                String subtitle = intent.getStringExtra("Subtitle");
                String base64Imagebanner = intent.getStringExtra("Base64ImageBanner");
                // Header text is set only when a title exists. A subtitle then takes precedence
                // over the banner image, and the image view is hidden unless the banner is shown.
                if (title != null) {
                    textTitle = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "textView"));
                    textTitle.setText(title);
                    if (subtitle != null) {
                        subtitleView = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "subtitle"));
                        subtitleView.setText(subtitle);
                        subtitleView.setVisibility(View.VISIBLE);

                        images = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "images"));
                        images.setVisibility(View.GONE);
                    } else if(base64Imagebanner != null) {
                        byte[] decodedString = Base64.decode(base64Imagebanner, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                        images = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "images"));
                        images.setImageBitmap(decodedByte);
                        images.setAdjustViewBounds(true);
                        images.setScaleType(ImageView.ScaleType.FIT_XY);
                        images.setPadding(0, 0, 0, 0);
                    } else {
                        images = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "images"));
                        images.setVisibility(View.GONE);
                    }             
                }
            } catch (NullPointerException | JSONException e) {
                Log.e(TAG, e.toString());
            }
        }

        // surfaceHolder must be assigned here, before onResume registers the callback on it.
        cameraOperation = new CameraOperation();
        surfaceCallBack = new SurfaceCallBack();
        SurfaceView surfaceView = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "surfaceView"));
        adjustSurface(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        isShow = false;

        scanResultView = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "scan_result_view"));

        setBackOperation();
        setFlashOperation();

        // Fires after timeout seconds (19000 ms with the default) whether or not a code was read.
        // In BITMAP_CODE mode no result is set here before finishing.
        new Handler().postDelayed(() -> {
            if (mode == MULTIPROCESSOR_ASYN_CODE || mode == MULTIPROCESSOR_SYN_CODE)
                setResult(Activity.RESULT_CANCELED);
            finish();
        }, timeout * 1000L);
    }

    /**
     * Decodes a still image with photo mode on. When the first result has a non-empty original
     * value, it returns that value with RESULT_OK and finishes; otherwise the activity stays open.
     */
    private void decodeBitmap(Bitmap bitmap, int scanTypeVar1, int[] scanTypes) {
        Log.d(TAG, "decodeBitmap");
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(
                MeldetecActivity.this,
                bitmap,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(scanTypeVar1, scanTypes).setPhotoMode(true).create()
        );
        // The array is checked for null and length before element 0 is read.
        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", hmsScans[0].originalValue);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Opens the camera on the current holder, then builds the decode handler only if none exists.
     * onPause nulls the handler, so each resume gets a new one for the reopened camera. If open
     * throws IOException, the handler is not created.
     */
    private void initCamera() {
        Log.d(TAG, "initCamera: handler? " + (handler == null));
        try {
            cameraOperation.open(surfaceHolder);
            if (handler == null) {
                handler = new MeldetecHandler(this, cameraOperation, mode, scanTypeVar1, scanTypes);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * 返回按钮
     */
    private void setBackOperation() {
        ImageView imageView = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "backButton"));
        imageView.setOnClickListener(view -> {
            if (mode == MULTIPROCESSOR_ASYN_CODE || mode == MULTIPROCESSOR_SYN_CODE)
                setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }


    /**
     * 闪光灯
     */
    private void setFlashOperation() {
        final ImageView view = findViewById(CordovaUtils.rid(AndroidScanner.getCordovaInterface(), "flash_light"));
        view.setOnClickListener(v -> {
            try {
                // Switching to torch shows img[1] and switching off shows img[0]. If the flash
                // call throws, the error is logged and the icon stays unchanged.
                if (cameraOperation.getFlashMode().equalsIgnoreCase("off")) {
                    cameraOperation.setFlashMode("torch");
                    view.setImageResource(img[1]);
                } else {
                    cameraOperation.setFlashMode("off");
                    view.setImageResource(img[0]);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        });
    }

    protected void enableImmersiveMode() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i(TAG, "onActivityResult: MeldetecActivity");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE_PHOTO that carries data is decoded; everything
        // else is ignored.
        if (resultCode != Activity.RESULT_OK || data == null || requestCode != REQUEST_CODE_PHOTO) {
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            decodeBitmap(bitmap, scanTypeVar1, scanTypes);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key always sets RESULT_CANCELED, whatever the mode, unlike the on-screen
        // back button.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set. setContentView only happens
        // later, from onStart, so this order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        this.enableImmersiveMode();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause isShow: " + isShow);
        // The handler is quit and dropped, and the camera closed. The surface callback is removed
        // only when no surface exists, mirroring onResume, which adds it only in that case.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        if (cameraOperation != null) {
            cameraOperation.close();
            if (!isShow) {
                Log.d(TAG, "onResume surfaceHolder.removeCallback");
                surfaceHolder.removeCallback(surfaceCallBack);
            }
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grant array counts as a denial and cancels the scan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createCameraSource();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume isShow: " + isShow);
        // When the surface already exists, surfaceCreated will not fire again, so the camera is
        // opened directly. surfaceHolder is still null if permission has not yet been granted.
        if (isShow) {
            initCamera();
        } else {
            if (surfaceHolder != null) {
                Log.d(TAG, "onResume surfaceHolder.addCallback");
                surfaceHolder.addCallback(surfaceCallBack);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else {
            createCameraSource();
        }
    }

    class SurfaceCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.d(TAG, "surfaceCreated isShow: " + MeldetecActivity.this.isShow);
            // The flag limits initCamera to one call per surface lifetime; surfaceDestroyed clears
            // it for the next surface.
            if (!MeldetecActivity.this.isShow) {
                MeldetecActivity.this.isShow = true;
                MeldetecActivity.this.initCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Log.d(TAG, "surfaceChanged() called with: holder = [" + surfaceHolder + "], format = [" + format + "], width = [" + width + "], height = [" + height + "]");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening
            // the camera on a destroyed surface.
            MeldetecActivity.this.isShow = false;
        }
    }


}
