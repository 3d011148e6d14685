/*
 * Checks the camera permission for a fragment and requests it when denied.
 */
package com.elvarix.meldetec.daonfido.helpers;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionsHelper {
    public static final int REQUEST_PERMISSIONS_CODE = 25675;

    public static Boolean checkCameraPermission( Fragment fragment ) {
        // The fragment must be attached, since its context is used for the check.
        int result = ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_DENIED) {
            // The outcome is delivered later to the fragment's permission-result callback under
            // REQUEST_PERMISSIONS_CODE.
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CODE);
            return false;
        }
        return true;
    }
}
