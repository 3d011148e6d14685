// Stand-in for the bank's backend server (device, biometric, push-token, telemetry and secure-audit services, /trace), on loopback only.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldato.backend.DeviceServiceKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1 with a self-signed EC certificate made at construction (SAN localhost and
 * 127.0.0.1). Session keys are the raw ECDH secret of two P-256 keys (X.509 public, PKCS#8 private);
 * payloads are AES-256-CBC/PKCS5 with the IV in front; signatures are SHA256withECDSA (DER).
 */
public final class BackendServer {

    static final String DEVICE = "/api/device-service/v1/device-binding/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final char[] PASSWORD = "backend".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<X509Certificate> TRUSTED = new ArrayList<>();

    /** One app installation as the device service keeps it. */
    public static final class Installation {
        public final String appId;
        public final long certId;
        public final String devicePublicKey;
        public volatile String status = "REGISTERED_UNVERIFIED";
        /** Base64 HOTP secret made by biometric enable, null before. */
        public volatile String hotpSecret;
        public volatile boolean biometricPreference;
        final transient KeyPair serverKeys;

        Installation(String appId, long certId, String devicePublicKey, KeyPair serverKeys) {
            this.appId = appId;
            this.certId = certId;
            this.devicePublicKey = devicePublicKey;
            this.serverKeys = serverKeys;
        }

        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }

    /** An error answer in the shape of the app's ApiErrorBody. */
    static final class Refusal extends RuntimeException {
        final int status;
        final String error;

        Refusal(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    private final KeyPair tlsKeys;
    private final X509Certificate certificate;
    private final Map<String, Installation> installations = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pushRegistrations = new ConcurrentHashMap<>();
    private final List<JsonObject> telemetry = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> auditEntries = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong nextCertId = new AtomicLong(100000);
    private HttpsServer server;
    private ExecutorService executor;

    public BackendServer() throws GeneralSecurityException, IOException {
        tlsKeys = newEcKeyPair();
        certificate = selfSignedCertificate(tlsKeys);
    }

    public synchronized void start(int port) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("tls", tlsKeys.getPrivate(), PASSWORD, new X509Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        route("POST", DEVICE + "register-app-installation", this::register);
        route("POST", DEVICE + "verify-app-installation", this::verify);
        route("POST", "/api/biometric-service/v1/auth/enable", this::enableBiometrics);
        route("POST", "/api/push-notification/v1/token/registration", this::registerPushToken);
        route("POST", "/api/telemetry-service/v1/telemetry/ingest-generic-analytic-events", this::ingestTelemetry);
        route("POST", "/api/secure-audit/v1/add/audit/selfie-attestation", e -> addAudit(e, "SELFIE", "base64Selfie"));
        route("POST", "/api/secure-audit/v1/add/audit/file-presence-attestation", e -> addAudit(e, "FILE", "base64Document"));
        route("GET", "/trace", this::trace);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /** The pin the app's pinning check must be given: Base64 SHA-256 of the certificate's SubjectPublicKeyInfo. */
    public String pin() throws GeneralSecurityException {
        return base64(sha256(certificate.getPublicKey().getEncoded()));
    }

    /**
     * Adds this server's certificate to the trust store of this JVM (javax.net.ssl.trustStore), which
     * the app's OkHttp client reads, beside the certificates of servers trusted before.
     */
    public void trustInThisJvm() throws IOException, GeneralSecurityException {
        synchronized (TRUSTED) {
            TRUSTED.add(certificate);
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            for (X509Certificate c : TRUSTED) {
                trust.setCertificateEntry("backend" + trust.size(), c);
            }
            File file = File.createTempFile("backend-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        }
    }

    public Map<String, Installation> installations() {
        return Collections.unmodifiableMap(installations);
    }

    /** appId to the last registration body {appId, platform, token}. */
    public Map<String, JsonObject> pushRegistrations() {
        return Collections.unmodifiableMap(pushRegistrations);
    }

    /** Each ingested telemetry body {eventType, metadata: [{key, value}]}, in order. */
    public List<JsonObject> telemetry() {
        synchronized (telemetry) {
            return new ArrayList<>(telemetry);
        }
    }

    /** Each accepted audit entry {auditType, appId, correlationID, contentHash, size}, in order. */
    public List<JsonObject> auditEntries() {
        synchronized (auditEntries) {
            return new ArrayList<>(auditEntries);
        }
    }

    // --- endpoints

    private interface Endpoint {
        Object answer(HttpExchange exchange) throws Exception;
    }

    private void route(String method, String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    send(exchange, 404, error(404, "UNKNOWN", "No route"));
                } else if (!exchange.getRequestMethod().equals(method)) {
                    send(exchange, 405, error(405, "REQUEST_METHOD_NOT_ALLOWED_ERROR", method + " only"));
                } else {
                    Object answer = endpoint.answer(exchange);
                    send(exchange, answer == null ? 204 : 200, answer);
                }
            } catch (Refusal r) {
                send(exchange, r.status, error(r.status, r.error, r.getMessage()));
            } catch (Exception e) {
                send(exchange, 500, error(500, "INTERNAL_SERVER_ERROR", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    private Object register(HttpExchange exchange) throws Exception {
        JsonObject request = json(body(exchange));
        String devicePubKey = field(request, "devicePubKey");
        JsonObject metadata = object(request, "metadata");
        if (!devicePubKey.equals(field(metadata, "g"))) {
            throw new Refusal(400, "INVALID_KEY_ERROR", "devicePubKey and metadata.g differ");
        }
        if (!DeviceServiceKey.PUBLIC_KEY.equals(field(metadata, "h"))) {
            throw new Refusal(400, "INVALID_KEY_ERROR", "Not the device service's public key");
        }
        PublicKey deviceKey = publicKey(devicePubKey);
        PrivateKey serviceKey = KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(decode(DeviceServiceKey.PRIVATE_KEY)));
        byte[] sessionKey = ecdh(serviceKey, deviceKey);
        JsonObject payload = json(openPayload(request, metadata, sessionKey, "TestReg"));
        object(payload, "deviceInfo");
        field(payload, "deviceCharacteristics");
        for (Installation existing : installations.values()) {
            if (existing.devicePublicKey.equals(devicePubKey)) {
                throw new Refusal(409, "RECORD_ALREADY_EXIST_ERROR", "Device key already registered");
            }
        }
        JsonElement certId = payload.get("certId");
        Installation installation = new Installation(UUID.randomUUID().toString(),
                certId == null || certId.isJsonNull() ? nextCertId.getAndIncrement() : certId.getAsLong(),
                devicePubKey, newEcKeyPair());
        installations.put(installation.appId, installation);

        JsonObject answer = new JsonObject();
        answer.addProperty("generatedAppId", installation.appId);
        answer.addProperty("status", installation.status);
        answer.addProperty("appServerPublicKey", base64(installation.serverKeys.getPublic().getEncoded()));
        answer.addProperty("certId", installation.certId);
        return encryptedAnswer("encryptedAppInstPayload", answer, sessionKey);
    }

    private Object verify(HttpExchange exchange) throws Exception {
        byte[] body = body(exchange);
        Installation installation = signer(exchange, body);
        JsonObject request = json(body);
        byte[] sessionKey = ecdh(installation.serverKeys.getPrivate(), publicKey(installation.devicePublicKey));
        JsonObject payload = json(openPayload(request, object(request, "metadata"), sessionKey, "TestVer"));
        field(payload, "deviceCharacteristics");
        installation.status = "REGISTERED_VERIFIED";

        JsonObject answer = new JsonObject();
        answer.addProperty("status", installation.status);
        return encryptedAnswer("encryptedAppInstPayload", answer, sessionKey);
    }

    private Object enableBiometrics(HttpExchange exchange) throws Exception {
        String bearer = bearer(exchange, false);
        boolean updatePreferences = String.valueOf(exchange.getRequestURI().getQuery()).contains("updatePreferences=true");
        if (updatePreferences && bearer == null) {
            throw new Refusal(401, "UNAUTHORISED", "updatePreferences needs a bearer token");
        }
        Installation installation = installations.get(field(json(body(exchange)), "appId"));
        if (installation == null) {
            throw new Refusal(404, "UNKNOWN", "Unknown appId");
        }
        byte[] secret = new byte[20];
        RANDOM.nextBytes(secret);
        installation.hotpSecret = base64(secret);
        installation.biometricPreference |= updatePreferences;

        JsonObject hotpSpec = new JsonObject();
        hotpSpec.addProperty("secret", installation.hotpSecret);
        hotpSpec.addProperty("counterValue", 0L);
        byte[] sessionKey = ecdh(installation.serverKeys.getPrivate(), publicKey(installation.devicePublicKey));
        return encryptedAnswer("cipherText", hotpSpec, sessionKey);
    }

    private Object registerPushToken(HttpExchange exchange) throws Exception {
        JsonObject request = json(body(exchange));
        String appId = field(request, "appId");
        field(request, "token");
        if (!Arrays.asList("ANDROID", "HUAWEI", "IOS").contains(field(request, "platform"))) {
            throw new Refusal(400, "MISSING_REQUEST_BODY_FIELD_ERROR", "Unknown platform");
        }
        pushRegistrations.put(appId, request);
        return null;
    }

    private Object ingestTelemetry(HttpExchange exchange) throws Exception {
        JsonObject request = json(body(exchange));
        field(request, "eventType");
        if (!request.has("metadata") || !request.get("metadata").isJsonArray()) {
            throw new Refusal(400, "MISSING_REQUEST_BODY_FIELD_ERROR", "metadata must be a list");
        }
        telemetry.add(request);
        return new JsonObject();
    }

    private Object addAudit(HttpExchange exchange, String auditType, String contentField) throws Exception {
        if (auditType.equals("FILE")) {
            bearer(exchange, true);
        }
        byte[] body = body(exchange);
        Installation installation = signer(exchange, body);
        JsonObject request = json(body);
        byte[] content = Base64.getMimeDecoder().decode(field(request, contentField));
        byte[] hash = sha256(content);
        String contentHash = field(request, "contentHash");
        if (!contentHash.equals(hex(hash))) {
            throw new Refusal(400, "INVALID_HASH", "contentHash is not the SHA-256 of the content");
        }
        byte[] signed = concat("{}".getBytes(StandardCharsets.UTF_8), hash);
        byte[] hashSignature = Base64.getMimeDecoder().decode(field(request, "hashSignature"));
        if (!ecdsaVerify(publicKey(installation.devicePublicKey), signed, hashSignature)) {
            throw new Refusal(403, "INVALID_SIGNATURE_ERROR", "hashSignature does not verify");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("auditType", auditType);
        entry.addProperty("appId", installation.appId);
        entry.addProperty("correlationID", field(request, "correlationID"));
        entry.addProperty("contentHash", contentHash);
        entry.addProperty("size", content.length);
        auditEntries.add(entry);
        return null;
    }

    private Object trace(HttpExchange exchange) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        return answer;
    }

    // --- request checks

    /** The installation whose device key made the request's signature headers appid, nonce and signature. */
    private Installation signer(HttpExchange exchange, byte[] body) throws GeneralSecurityException {
        String appId = exchange.getRequestHeaders().getFirst("appid");
        String nonce = exchange.getRequestHeaders().getFirst("nonce");
        String signature = exchange.getRequestHeaders().getFirst("signature");
        if (appId == null || nonce == null || signature == null || signature.isEmpty()) {
            throw new Refusal(400, "MISSING_REQUEST_HEADER_ERROR", "appid, nonce and signature headers are required");
        }
        Installation installation = installations.get(appId);
        String signedHeaders = "{\"appid\":" + GSON.toJson(appId) + ",\"nonce\":" + GSON.toJson(nonce) + "}";
        byte[] message = concat(signedHeaders.getBytes(StandardCharsets.UTF_8), body);
        if (installation == null || !ecdsaVerify(publicKey(installation.devicePublicKey), message, decode(signature))) {
            throw new Refusal(403, "INVALID_SIGNATURE_ERROR", "Signature does not verify for appid " + appId);
        }
        return installation;
    }

    private static String bearer(HttpExchange exchange, boolean required) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null && !required) {
            return null;
        }
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()) {
            throw new Refusal(401, "UNAUTHORISED", "Bearer token required");
        }
        return authorization.substring(7);
    }

    /** Checks metadata a (hashed key), d (IV) and e/f (version marker), then decrypts encryptedPayload. */
    private static byte[] openPayload(JsonObject request, JsonObject metadata, byte[] sessionKey, String marker)
            throws GeneralSecurityException {
        if (!field(metadata, "a").equals(base64(sha256(sessionKey)))) {
            throw new Refusal(400, "INVALID_KEY_ERROR", "metadata.a is not the hash of the session key");
        }
        byte[] payload = decode(field(request, "encryptedPayload"));
        byte[] iv = decode(field(metadata, "d"));
        if (iv.length != 16 || !Arrays.equals(iv, Arrays.copyOf(payload, 16))) {
            throw new Refusal(400, "INVALID_AES_IV_LENGTH_ERROR", "metadata.d is not the payload's 16-byte IV");
        }
        byte[] version = decode(field(metadata, "e"));
        if (!Arrays.equals(decode(field(metadata, "f")), Arrays.copyOf(version, 16))
                || !marker.equals(new String(aes(Cipher.DECRYPT_MODE, sessionKey, version), StandardCharsets.UTF_8))) {
            throw new Refusal(400, "CRYPTO_ERROR", "Version marker is not " + marker);
        }
        return aes(Cipher.DECRYPT_MODE, sessionKey, payload);
    }

    private static JsonObject encryptedAnswer(String name, JsonObject plain, byte[] sessionKey)
            throws GeneralSecurityException {
        JsonObject answer = new JsonObject();
        answer.addProperty(name, base64(aes(Cipher.ENCRYPT_MODE, sessionKey,
                GSON.toJson(plain).getBytes(StandardCharsets.UTF_8))));
        return answer;
    }

    private static JsonObject json(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(400, "MISSING_REQUEST_BODY_FIELD_ERROR", "Body is not a JSON object");
        }
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isBlank()) {
            throw new Refusal(400, "MISSING_REQUEST_BODY_FIELD_ERROR", "Missing field " + name);
        }
        return value.getAsString();
    }

    private static JsonObject object(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || !value.isJsonObject()) {
            throw new Refusal(400, "MISSING_REQUEST_BODY_FIELD_ERROR", "Missing object " + name);
        }
        return value.getAsJsonObject();
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static JsonObject error(int status, String error, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("httpStatus", String.valueOf(status));
        body.addProperty("message", message);
        body.addProperty("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        if (answer == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // --- crypto

    private static KeyPair newEcKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
        return generator.generateKeyPair();
    }

    private static PublicKey publicKey(String base64) {
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(decode(base64)));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Refusal(400, "INVALID_KEY_ERROR", "Not a Base64 X.509 EC public key");
        }
    }

    private static byte[] ecdh(PrivateKey own, PublicKey peer) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(peer, true);
        return agreement.generateSecret();
    }

    /** Encrypts to IV + ciphertext with a fresh IV, or decrypts IV + ciphertext. */
    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            cipher.init(mode, secretKey, new IvParameterSpec(iv));
            return concat(iv, cipher.doFinal(data));
        }
        try {
            cipher.init(mode, secretKey, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Refusal(400, "CRYPTO_ERROR", "Cannot decrypt with the session key");
        }
    }

    private static boolean ecdsaVerify(PublicKey key, byte[] message, byte[] signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(message);
        try {
            return verifier.verify(signature);
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    private static X509Certificate selfSignedCertificate(KeyPair keys) throws GeneralSecurityException, IOException {
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=localhost");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(now));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(now - 86_400_000L)));
        tbs.setEndDate(new Time(new Date(now + 365 * 86_400_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbs.setSignature(algorithm);
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        tbs.setExtensions(extensions.generate());
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keys.getPrivate());
        signer.update(certificate.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(certificate);
        parts.add(algorithm);
        parts.add(new DERBitString(signer.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(parts).getEncoded(ASN1Encoding.DER)));
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal(400, "BASE64_CONVERSION_ERROR", "Not Base64");
        }
    }
}
