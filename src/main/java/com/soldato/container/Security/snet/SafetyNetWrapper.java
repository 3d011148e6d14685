/*
 * Judges device integrity locally from the DeviceInfo kept by the Container's DeviceUtils, tells
 * the native side when the check starts and how it ends, and reports to the handler synchronously.
 */
package com.soldato.container.Security.snet;

import android.content.Context;

import com.soldato.container.Container;
import com.soldato.container.DataModels.DeviceInfo;
import com.soldato.container.Native.NativeDevice;

/**
 * Device integrity check from the native device info; the handler is called before this returns.
 */
public class SafetyNetWrapper {

    private static final int DEVICE_ROOTED = 1;
    private static final int DEVICE_EMULATED = 2;
    /**
     * Code used when the Container holds no DeviceInfo.
     */
    private static final int NO_DEVICE_INFO = 3;

    public void verifyDeviceIntegrity(Context context, SafetyNetHandler handler) {
        NativeDevice.notifySnetStart();
        DeviceInfo info = Container.getInstance().getDeviceUtils().getDeviceInfo();
        if (info == null) {
            // On every branch the native side hears the result before the handler runs.
            NativeDevice.notifySnetResult(false);
            handler.onVerificationError(new SafetyNetResult(NO_DEVICE_INFO, "No device info"));
        } else if (info.getIsRooted() || info.getIsEmulated()) {
            NativeDevice.notifySnetResult(false);
            // Rooted wins when both flags are set: a rooted emulator reports code 1.
            handler.onDeviceCompromised(info.getIsRooted()
                    ? new SafetyNetResult(DEVICE_ROOTED, "Device is rooted")
                    : new SafetyNetResult(DEVICE_EMULATED, "Device is emulated"));
        } else {
            NativeDevice.notifySnetResult(true);
            handler.onDeviceVerified();
        }
    }
}
