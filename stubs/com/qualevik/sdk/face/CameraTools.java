// Stand-in for the face SDK (com.qualevik.sdk, not served): the display rotation in degrees.
package com.qualevik.sdk.face;

import android.content.Context;
import android.view.WindowManager;

public class CameraTools {
    public static int getImageOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation() * 90;
    }
}
