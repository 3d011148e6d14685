/*
 * Keeps at most one pending SDK auth with its service, and at most one pending biometric request,
 * so they can be picked up later. setAuth stores the pair, and authDone clears both. setBiometric
 * replaces any earlier request, and getAndClearBiometric hands it out once.
 */
package meldetec.acuity.mobile.fensatia;

import android.util.Log;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Service;
import com.fensatia.sdk.callback.FingerprintCallback;

import java.security.Signature;

/**
 * Holds the pending Fensatia auth and biometric request
 */
public class AuthManager {

    private static final String TAG = AuthManager.class.getSimpleName();

    /**
     * Can be created only through setBiometric, since its constructor is private. Its fields never
     * change after creation.
     */
    public class Biometric {
        private final FingerprintCallback callback;
        private final Signature signature;
        private final String message;
        private Biometric(String message,
                          Signature signature,
                          FingerprintCallback callback) {
            this.message = message;
            this.signature = signature;
            this.callback = callback;
        }

        public Signature signature() {
            return this.signature;
        }
        public FingerprintCallback callback() {
            return this.callback;
        }
        public String message() {
            return this.message;
        }
    }

    private Service service;
    private Auth auth;
    private Biometric biometric;

    public AuthManager() { Log.d(TAG, "onCreate"); }

    public void setAuth(Service service, Auth auth) {
        Log.d(TAG, "setAuth");
        this.service = service;
        this.auth = auth;
    }

    public void authDone() {
        Log.d(TAG, "authDone");
        service = null;
        auth = null;
    }

    public boolean hasAuth() {
        // Only auth is checked, so a stored service with a null auth still gives false.
        boolean hasAuth = auth != null;
        Log.d(TAG, "hasAuth: " + hasAuth);
        return hasAuth;
    }

    public Auth getAuth() {
        return auth;
    }

    public Service getService() {
        return service;
    }

    public void setBiometric(String message, Signature signature, FingerprintCallback callback) {
        Log.d(TAG, "onCreate");
        biometric = new Biometric(message,signature,callback);
    }

    public boolean hasFingerprint() {
        boolean hasFingerprint = biometric != null;
        Log.d(TAG, "hasFingerprint: " + hasFingerprint);
        return hasFingerprint;
    }

    public Biometric getAndClearBiometric() {
        // A second call without a new setBiometric returns null, so the caller must keep the
        // instance it receives.
        Biometric instance = biometric;
        biometric = null;
        return instance;
    }
}
