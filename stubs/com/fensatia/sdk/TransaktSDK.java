// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): the in-memory SDK singleton (no vendor server).
package com.fensatia.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fensatia.sdk.callback.AuthAnswerCallback;
import com.fensatia.sdk.callback.ConnectCallback;
import com.fensatia.sdk.callback.OtpCallback;
import com.fensatia.sdk.callstoaction.CallToAction;
import com.fensatia.sdk.callstoaction.InitiateCallToActionCallback;
import com.fensatia.sdk.listener.AuthListener;
import com.fensatia.sdk.push.PushMessageService;
import com.fensatia.sdk.push.config.PushConfigService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TransaktSDK implements Transakt {
    private static final int OTP_TIMESTEP_SECONDS = 30;

    public static final class Config {
        private String accessPoint;

        public void setAccessPoint(String accessPoint) {
            this.accessPoint = accessPoint;
        }

        public String getAccessPoint() {
            return accessPoint;
        }
    }

    private static final Config config = new Config();
    private static TransaktSDK instance;

    private final String accessPoint;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthListener> authListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final PushConfigService pushConfigService = new PushConfigService();
    private final byte[] otpKey = new byte[32];
    private volatile boolean connected;

    private TransaktSDK(String accessPoint) {
        this.accessPoint = accessPoint;
        new SecureRandom().nextBytes(otpKey);
    }

    public static Config getConfig() {
        return config;
    }

    public static synchronized TransaktSDK init(Application application) {
        if (instance == null) {
            if (config.getAccessPoint() == null) throw new IllegalStateException("no access point set");
            instance = new TransaktSDK(config.getAccessPoint());
        }
        return instance;
    }

    public String getAccessPoint() {
        return accessPoint;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(final ConnectCallback callback) {
        connected = true;
        mainHandler.post(callback::onSuccess);
    }

    public void disconnect() {
        connected = false;
    }

    public void addListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public void removeListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    @Override
    public Service getService(String serviceId) {
        return services.computeIfAbsent(serviceId, id -> new Service(id, id));
    }

    public PushConfigService getPushConfigService() {
        return pushConfigService;
    }

    public PushMessageService getPushMessageService() {
        return new PushMessageService(services.isEmpty() ? null : services.values().iterator().next());
    }

    @Override
    public void sendAuthAnswer(Auth auth, AuthAnswerCallback callback) {
        Service service = getService(auth.getServiceId());
        if (!connected) callback.onError(service, Error.SERVICE_UNAVAILABLE, auth);
        else if (auth.getSelectedButton() == null) callback.onError(service, Error.AUTH_INVALID, auth);
        else callback.onSuccess(service, auth);
    }

    /** The offline answer is an 8-digit code over the auth id, the chosen button and PIN, and the time step. */
    @Override
    public void processOfflineAuthAnswer(Auth auth, OtpCallback callback) {
        Service service = getService(auth.getServiceId());
        Button button = auth.getSelectedButton();
        if (button == null) {
            callback.onError(service, Error.AUTH_INVALID);
            return;
        }
        long now = System.currentTimeMillis();
        long step = now / 1000 / OTP_TIMESTEP_SECONDS;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(otpKey, "HmacSHA256"));
            mac.update((auth.getId() + "|" + button.getLabel() + "|" + button.getPin()).getBytes(StandardCharsets.UTF_8));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int code = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 100_000_000;
            long expires = (step + 1) * OTP_TIMESTEP_SECONDS * 1000L - now;
            callback.onSuccess(service, new Otp(String.format("%08d", code), expires, OTP_TIMESTEP_SECONDS, button.getPin() != null));
        } catch (Exception e) {
            callback.onError(service, Error.SERVICE_UNAVAILABLE);
        }
    }

    @Override
    public void initiateCallToAction(CallToAction callToAction, InitiateCallToActionCallback callback) {
        Service service = getService(callToAction.getServiceId());
        if (callToAction.getExpiryTimestamp() > 0 && callToAction.getExpiryTimestamp() < System.currentTimeMillis()) {
            callback.onError(service, Error.CALL_TO_ACTION_INVALID, callToAction);
        } else {
            callback.onSuccess(service, callToAction);
        }
    }
}
