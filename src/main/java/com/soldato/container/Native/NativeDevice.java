/*
 * Static entry points for device information, SafetyNet notifications, integrity-callback
 * registration and threat-event retrieval. Each one forwards to the shared Bridge instance.
 */
package com.soldato.container.Native;

import com.soldato.container.DataModels.DeviceInfo;
import com.soldato.container.threatcenter.SecurityEventAndroid;

/**
 * Native utility class, to expose native functions to the Java code.
 * Proxies function calls to the {@link Bridge} class.
 */
public class NativeDevice {

    /**
     * An implementation receives one SecurityEventAndroid per call;
     * registerDeviceIntegrityCallback hands the object to native code.
     */
    public interface DeviceIntegrityCallback {
        void onIntegrityCheck(SecurityEventAndroid integrityEvent);
    }

    /**
     * Calls into native code every time; DeviceUtils keeps the result cached.
     */
    public static DeviceInfo generateDeviceInfo() {
        return Bridge.getInstance().JNI_Get_Device_Info();
    }
    public static void notifySnetStart() {
        Bridge.getInstance().JNI_SafetyNet_Start();
    }
    public static void notifySnetResult(boolean result) {
        Bridge.getInstance().JNI_SafetyNet_Result(result);
    }
    public static void registerDeviceIntegrityCallback(DeviceIntegrityCallback integrityCallback) {
        Bridge.getInstance().JNI_RegisterDeviceIntegrityCallback(integrityCallback);
    }
    public static SecurityEventAndroid[] getAllEventsAndroid() {
        // The cast throws ClassCastException unless native code created the array with
        // SecurityEventAndroid as its component type.
        return (SecurityEventAndroid[])Bridge.getInstance().JNI_getAllEventsAndroid();
    }
    public static void freeEvents(SecurityEventAndroid[] allEvents) {
        Bridge.getInstance().JNI_freeEventsAndroid(allEvents);
    }
}
