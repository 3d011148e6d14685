package meldetec.acuity.cordova.plugins.scanner.huawei.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay above the camera preview in the scanner screen's layout.
 */
public class ScanResultView extends FrameLayout {

    public ScanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
