/*
 * Shows no screen of its own: on creation it asks the system for the camera permission, and when
 * the answer arrives it passes the outcome to the shared FidoSession and closes itself.
 */
package com.elvarix.meldetec.daonfido;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the camera and answers the RequestCameraPermissions call through FidoSession.
 */
public class RequestPermissionsActivity extends AppCompatActivity {

    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which the system can deliver when the request is cancelled,
        // counts as denied; only the first entry is read because only one permission was
        // requested.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The message is null when granted and a fixed denial text otherwise.
        FidoSession.getSession().requestCameraPermissionsResponse(granted ? null : "Camera permission denied", granted);
        finish();
    }
}
