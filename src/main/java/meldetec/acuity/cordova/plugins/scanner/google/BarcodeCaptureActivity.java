package meldetec.acuity.cordova.plugins.scanner.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * The Google scanner screen. It answers CommonStatusCodes.SUCCESS with the "Barcode" extra once a
 * barcode is read, TIMEOUT after "Timeout" seconds and CANCELED on back. The Mobile Vision
 * detector that reads the camera frames is not available in this build, so no barcode is read.
 */
public class BarcodeCaptureActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int timeoutSeconds = getIntent().getIntExtra("Timeout", 19);
        handler.postDelayed(() -> {
            setResult(CommonStatusCodes.TIMEOUT);
            finish();
        }, timeoutSeconds * 1000L);
    }

    @Override
    public void onBackPressed() {
        setResult(CommonStatusCodes.CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
