/*
 * Keeps one process-wide Container, created lazily by getInstance, whose fields build every
 * wrapper at construction, so each getter hands all callers the same object.
 * initializeSecurityAssets should run before the wrappers are used: it loads the native library,
 * then prepares native keystore support, device info, the master key and initKekFile, and turns
 * native integrity events into ThreatCenter threats. getKeystoreWithAuthBiometricOnlyWrapper
 * differs by building and initializing a fresh wrapper on every call.
 */
package com.soldato.container;

import android.os.Build;
import android.util.Log;

import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.Native.NativeDevice;
import com.soldato.container.Native.NativeKSWrapper;
import com.soldato.container.Security.BiometricUtils;
import com.soldato.container.Security.CryptoWrapper;
import com.soldato.container.Security.DeviceUtils;
import com.soldato.container.Security.otp.OTPWrapper;
import com.soldato.container.Security.snet.SafetyNetWrapper;
import com.soldato.container.Storage.FileWrapper;
import com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapper;
import com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapperImpl.KeystoreWithUserAuthEnforceBiometricImpl;
import com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapperImpl.KeystoreWithUserAuthNotSupportedImpl;
import com.soldato.container.Storage.Keystore.KeystoreWrapper;
import com.soldato.container.Storage.Keystore.KeystoreWrapperImpl.KeystoreApi22OrSmallerImpl;
import com.soldato.container.Storage.Keystore.KeystoreWrapperImpl.KeystoreApi23OrBiggerImpl;
import com.soldato.container.Storage.SecureFileWrapper;
import com.soldato.container.threatcenter.HandlingStrategy;
import com.soldato.container.threatcenter.InternalThreatEvent;
import com.soldato.container.threatcenter.SeverityLevel;
import com.soldato.container.threatcenter.ThreatCenter;
import com.soldato.container.threatcenter.ThreatType;

/**
 * Entry point of the security container: loads its native library, sets up the keystore, the
 * encrypted file storage and the device checks, and hands out its wrappers.
 */
public class Container {

    private static final String TAG = "Container";
    /**
     * System.loadLibrary maps this name to the platform file name, libsoldato-container.so on
     * Android.
     */
    private static final String NATIVE_LIBRARY = "soldato-container";
    /**
     * Set once by getInstance and never cleared, so one Container lives for the whole process.
     */
    private static Container instance;

    private final ThreatCenter threat = new ThreatCenter();
    private final CryptoWrapper cryptoWrapper = new CryptoWrapper();
    private final OTPWrapper otpWrapper = new OTPWrapper();
    private final BiometricUtils biometricUtils = new BiometricUtils();
    private final DeviceUtils deviceUtils = new DeviceUtils();
    private final FileWrapper fileWrapper = new FileWrapper();
    private final SafetyNetWrapper safetyNetWrapper = new SafetyNetWrapper();
    private final SecureFileWrapper secureFileWrapper = new SecureFileWrapper();
    /**
     * Chosen once by SDK level: API 23 (M) and up gets KeystoreApi23OrBiggerImpl, while for
     * example an API 22 device gets KeystoreApi22OrSmallerImpl.
     */
    private final KeystoreWrapper keystoreWrapper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? new KeystoreApi23OrBiggerImpl() : new KeystoreApi22OrSmallerImpl();

    /**
     * Synchronized so two threads racing on the first call cannot each build a Container with its
     * own set of wrappers.
     */
    public static synchronized Container getInstance() {
        if (instance == null) {
            instance = new Container();
        }
        return instance;
    }

    /**
     * Starts the container; never throws, a failure is logged and leaves the wrappers uninitialized.
     *
     * @param allowSoftwareKeys keep the master key when it is not inside secure hardware
     */
    public synchronized void initializeSecurityAssets(boolean allowSoftwareKeys) {
        try {
            System.loadLibrary(NATIVE_LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            // A host without the library binds the native methods itself.
            Log.w(TAG, "Native library not loaded: " + e.getMessage());
        }
        // All steps share one try, so the first one that throws skips those after it; for example
        // a KeystoreWrapperException from keystoreWrapper.initialize leaves initKekFile uncalled
        // and no integrity callback registered.
        try {
            NativeKSWrapper.init();
            deviceUtils.generateDeviceInfo();
            keystoreWrapper.initialize(allowSoftwareKeys);
            secureFileWrapper.initKekFile();
            // Each native integrity event becomes a HIGH severity DEVICE_SECURITY_FAILURE threat
            // with REPORT handling, timestamped with the current epoch milliseconds as a decimal
            // string and carrying no event data.
            NativeDevice.registerDeviceIntegrityCallback(event -> threat.publish(new InternalThreatEvent(
                    ThreatType.DEVICE_SECURITY_FAILURE, SeverityLevel.HIGH, event.getDescription(),
                    System.currentTimeMillis() + "", null, HandlingStrategy.REPORT)));
        } catch (KeystoreWrapperException e) {
            Log.e(TAG, "Container initialization failed: " + e.getErrorMsg());
        } catch (ContainerException e) {
            Log.e(TAG, "Container initialization failed: " + e.getErrorMsg());
        } catch (RuntimeException e) {
            // Other runtime exceptions are logged with their stack trace; nothing is rethrown, so
            // the void return does not tell the caller that setup stopped.
            Log.e(TAG, "Container initialization failed", e);
        }
    }

    /**
     * A keystore wrapper whose key needs a strong biometric for every decryption, initialized.
     */
    public KeystoreWithAuthWrapper getKeystoreWithAuthBiometricOnlyWrapper(boolean trySecureHardware)
            throws KeystoreWrapperException {
        // API 23 and up get the biometric-enforcing implementation, lower levels
        // KeystoreWithUserAuthNotSupportedImpl.
        KeystoreWithAuthWrapper wrapper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new KeystoreWithUserAuthEnforceBiometricImpl() : new KeystoreWithUserAuthNotSupportedImpl();
        // A KeystoreWrapperException from initialize reaches the caller, and no wrapper is
        // returned then.
        wrapper.initialize(trySecureHardware);
        return wrapper;
    }

    /**
     * Subscribers added through this or any other ThreatCenter share one static list, so they also
     * receive the integrity threats published after initializeSecurityAssets.
     */
    public ThreatCenter getThreat() {
        return threat;
    }

    public CryptoWrapper getCryptoWrapper() {
        return cryptoWrapper;
    }

    public OTPWrapper getOTPWrapper() {
        return otpWrapper;
    }

    public BiometricUtils getBiometricUtils() {
        return biometricUtils;
    }

    public DeviceUtils getDeviceUtils() {
        return deviceUtils;
    }

    public FileWrapper getFileWrapper() {
        return fileWrapper;
    }

    public KeystoreWrapper getKeystoreWrapper() {
        return keystoreWrapper;
    }

    public SafetyNetWrapper getSafetyNetWrapper() {
        return safetyNetWrapper;
    }

    public SecureFileWrapper getSecureFileWrapper() {
        return secureFileWrapper;
    }
}
