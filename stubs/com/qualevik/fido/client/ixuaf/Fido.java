// Stand-in for the FIDO UAF client (com.qualevik.fido.client, not served): runs headless Reg/Auth through the app's IXUAFCommService with a P-256 key per user and appID.
package com.qualevik.fido.client.ixuaf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.sdk.face.DaonFace;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

public class Fido implements IXUAF {
    public static final String FACE_AAID = "D409#8201";
    public static final int ERROR_PROTOCOL = 6;
    public static final int ERROR_NOT_REGISTERED = 5;

    private static Fido instance;
    /** Authenticator keys by user and appID, for the life of the process. */
    private static final Map<String, KeyPair> KEYS = new HashMap<>();

    private final Context context;
    private IXUAFCommService service;
    private FidoOperation current;

    private Fido(Context context) {
        this.context = context;
    }

    public static IXUAF getInstance(Context context) {
        if (instance == null) {
            instance = new Fido(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public boolean isInitialised() {
        return service != null;
    }

    @Override
    public void initWithService(Bundle params, IXUAFCommService service, IXUAFInitialiseListener listener) {
        if (params == null || service == null) {
            listener.onInitialiseFailed(ERROR_PROTOCOL, "parameters and a comm service are required");
            return;
        }
        this.service = service;
        // initialisation ends after the call returns, on the main thread
        new Handler(Looper.getMainLooper()).post(listener::onInitialiseComplete);
    }

    @Override
    public void reset(IXUAFDeregisterEventListener listener) {
        service = null;
        current = null;
        KEYS.clear();
    }

    @Override
    public Object getCurrentFidoOperation() {
        return current;
    }

    @Override
    public void registerHeadlessWithUsername(String username, IXUAFRegisterHeadlessEventListener listener) {
        FidoOperation op = new FidoOperation(username, null, Operation.Reg) {
            @Override
            void ready(AuthenticatorChoiceGroup group) {
                listener.onReadyToAuthenticate(group);
            }

            @Override
            void done(Error error) {
                if (error == null) listener.onRegistrationComplete(); else listener.onRegistrationFailed(error);
            }
        };
        current = op;
        service.serviceRequestRegistrationWithUsername(username, op::onRequest);
    }

    @Override
    public void authenticateHeadlessWithUserNameAndDescription(String username, String description, Bundle extras, HeadlessAuthenticationEventListener listener) {
        FidoOperation op = new FidoOperation(username, description, Operation.Auth) {
            @Override
            void ready(AuthenticatorChoiceGroup group) {
                listener.onReadyToAuthenticate(group);
            }

            @Override
            void done(Error error) {
                if (error == null) listener.onAuthenticationComplete(); else listener.onAuthenticationFailed(error);
            }
        };
        current = op;
        Bundle params = new Bundle();
        params.putString("username", username);
        params.putString("description", description);
        service.serviceRequestAuthenticationWithParams(params, op::onRequest);
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static byte[] sha256(String text) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    /** One Reg or Auth: request from the server, face capture, signed response, server verdict. */
    private abstract class FidoOperation implements IUafCancellableClientOperation {
        final String username;
        final String description;
        final Operation type;
        JsonObject request;
        KeyPair keys;
        boolean finished;

        FidoOperation(String username, String description, Operation type) {
            this.username = username;
            this.description = description;
            this.type = type;
        }

        abstract void ready(AuthenticatorChoiceGroup group);

        abstract void done(Error error);

        void finish(Error error) {
            if (!finished) {
                finished = true;
                if (current == this) current = null;
                done(error);
            }
        }

        void onRequest(ServerCommResult result) {
            if (result.getErrorInfo() != null) {
                finish(new Error(result.getErrorInfo().getCode(), result.getErrorInfo().getMessage()));
                return;
            }
            try {
                UafProtocolMessageBase[] messages = UafMessageUtils.validateUafMessage(result.getResponse(), UafMessageUtils.OpDirection.Request, null);
                if (messages[0].header.op != type) {
                    throw new IllegalArgumentException("expected a " + type + " request, got " + messages[0].header.op);
                }
                request = JsonParser.parseString(result.getResponse()).getAsJsonArray().get(0).getAsJsonObject();
            } catch (RuntimeException e) {
                finish(new Error(ERROR_PROTOCOL, "invalid UAF request: " + e.getMessage()));
                return;
            }
            if (type == Operation.Auth && !KEYS.containsKey(keyName())) {
                finish(new Error(ERROR_NOT_REGISTERED, "no face registration for " + username));
                return;
            }
            ready(new AuthenticatorChoiceGroup(FACE_AAID, new FaceAuthenticatorController(new DaonFace(context, 0), this::onFaceAccepted)));
        }

        String keyName() {
            return username + "|" + request.getAsJsonObject("header").get("appID").getAsString();
        }

        void onFaceAccepted() {
            if (finished) return;
            String response;
            try {
                response = signedResponse();
            } catch (GeneralSecurityException e) {
                finish(new Error(ERROR_PROTOCOL, e.getMessage()));
                return;
            }
            IXUAFCommServiceListener verdict = r -> {
                if (r.getErrorInfo() != null) {
                    finish(new Error(r.getErrorInfo().getCode(), r.getErrorInfo().getMessage()));
                    return;
                }
                if (type == Operation.Reg) {
                    KEYS.put(keyName(), keys);
                }
                finish(null);
            };
            if (type == Operation.Reg) {
                service.serviceRegister(response, verdict);
            } else {
                service.serviceAuthenticate(username, response, null, verdict);
            }
        }

        /** The UAF response: header, final challenge params and one assertion signed with the user's key. */
        String signedResponse() throws GeneralSecurityException {
            keys = KEYS.get(keyName());
            if (type == Operation.Reg) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                keys = generator.generateKeyPair();
            }
            JsonObject header = request.getAsJsonObject("header");
            JsonObject fc = new JsonObject();
            fc.addProperty("appID", header.get("appID").getAsString());
            fc.addProperty("challenge", request.get("challenge").getAsString());
            // The facet ID here ends in the package name, while a FIDO UAF client on Android puts
            // the hash of the app's signing certificate after "android:apk-key-hash:".
            fc.addProperty("facetID", "android:apk-key-hash:" + context.getPackageName());
            fc.add("channelBinding", new JsonObject());
            String fcParams = b64(fc.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject assertion = new JsonObject();
            assertion.addProperty("aaid", FACE_AAID);
            assertion.addProperty("keyID", b64(sha256(b64(keys.getPublic().getEncoded()))));
            assertion.addProperty("fcHash", b64(sha256(fcParams)));
            if (type == Operation.Reg) {
                assertion.addProperty("publicKey", b64(keys.getPublic().getEncoded()));
            }
            if (description != null && !description.isEmpty()) {
                assertion.addProperty("tcHash", b64(sha256(description)));
            }
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keys.getPrivate());
            signature.update(assertion.toString().getBytes(StandardCharsets.UTF_8));
            assertion.addProperty("signature", b64(signature.sign()));
            JsonObject entry = new JsonObject();
            entry.add("header", header);
            entry.addProperty("fcParams", fcParams);
            JsonObject wrapped = new JsonObject();
            // This stub signs a JSON assertion under a scheme name of its own, unlike FIDO UAF
            // clients, which send the authenticator's TLV-encoded assertion under the "UAFV1TLV"
            // scheme.
            wrapped.addProperty("assertionScheme", "JSON-SHA256withECDSA");
            wrapped.addProperty("assertion", b64(assertion.toString().getBytes(StandardCharsets.UTF_8)));
            JsonArray assertions = new JsonArray();
            assertions.add(wrapped);
            entry.add("assertions", assertions);
            JsonArray message = new JsonArray();
            message.add(entry);
            return message.toString();
        }

        @Override
        public void cancelAuthenticationUI() {
            finished = true;
            if (current == this) current = null;
        }
    }
}
