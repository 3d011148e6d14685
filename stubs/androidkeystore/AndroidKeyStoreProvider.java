// Stand-in for the device's "AndroidKeyStore" JCA provider: keys are made in software and kept in memory.
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device keystore as the host provides it: KeyStore "AndroidKeyStore", key pair generation
 * (RSA, EC) and secret key generation (AES) from a KeyGenParameterSpec, and KeyInfo for the
 * stored keys. The device it stands in for has a trusted environment that enforces user
 * authentication.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Device keystore stand-in");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaPairGenerator.class.getName());
        put("KeyPairGenerator.EC", EcPairGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyFactory.RSA", PairKeyFactory.class.getName());
        put("KeyFactory.EC", PairKeyFactory.class.getName());
        put("SecretKeyFactory.AES", SecretFactory.class.getName());
    }

    /** Installs the provider, unless this copy of it is installed already. */
    public static synchronized void install() {
        Provider installed = Security.getProvider(NAME);
        if (installed != null && installed.getClass() == AndroidKeyStoreProvider.class) {
            return;
        }
        if (installed != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static final class Entry {
        final Key key;
        final Certificate certificate;
        final KeyGenParameterSpec spec;
        final Date created = new Date();

        Entry(Key key, Certificate certificate, KeyGenParameterSpec spec) {
            this.key = key;
            this.certificate = certificate;
            this.spec = spec;
        }

        KeyInfo keyInfo(int keySize) {
            String[] digests = spec.isDigestsSpecified() ? spec.getDigests() : new String[0];
            return new KeyInfo(spec.getKeystoreAlias(), true, KeyProperties.ORIGIN_GENERATED, keySize,
                    spec.getKeyValidityStart(), spec.getKeyValidityForOriginationEnd(),
                    spec.getKeyValidityForConsumptionEnd(), spec.getPurposes(), spec.getEncryptionPaddings(),
                    spec.getSignaturePaddings(), digests, spec.getBlockModes(), spec.isUserAuthenticationRequired(),
                    spec.getUserAuthenticationValidityDurationSeconds(), spec.getUserAuthenticationType(),
                    spec.isUserAuthenticationRequired(), spec.isUserAuthenticationValidWhileOnBody(),
                    spec.isUnlockedDeviceRequired(), spec.isUserPresenceRequired(),
                    spec.isInvalidatedByBiometricEnrollment(), spec.isUserConfirmationRequired(),
                    KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT, KeyProperties.UNRESTRICTED_USAGE_COUNT);
        }
    }

    private static KeyInfo keyInfo(Key key, int keySize) throws InvalidKeySpecException {
        for (Entry entry : ENTRIES.values()) {
            if (entry.key.equals(key) && entry.spec != null) {
                return entry.spec.getKeySize() > 0 ? entry.keyInfo(entry.spec.getKeySize()) : entry.keyInfo(keySize);
            }
        }
        throw new InvalidKeySpecException("Key is not in the keystore");
    }

    private static KeyGenParameterSpec keyGenSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
        }
        return (KeyGenParameterSpec) params;
    }

    /** The certificate the keystore keeps with a key pair: it carries the public key. */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Gives the public key's SubjectPublicKeyInfo rather than a certificate, while on the
            // device the chain holds a self-signed X509Certificate.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("Self-issued key holder");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("Self-issued key holder");
        }

        @Override
        public String toString() {
            return "Certificate for " + publicKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            // Gives the software key itself, whose getEncoded returns the key bytes, while keys
            // from the device keystore return null from getEncoded.
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null || entry.certificate == null ? null : new Certificate[]{entry.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Kept without a KeyGenParameterSpec, so asking for KeyInfo on such a key fails with
            // Key is not in the keystore, while the device keystore also gives KeyInfo for
            // imported keys.
            ENTRIES.put(alias, new Entry(key, chain == null || chain.length == 0 ? null : chain[0], null));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // The device keystore stores trusted certificate entries, but this stub refuses them.
            throw new KeyStoreException("Certificate entries are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public java.util.Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (cert.equals(entry.getValue().certificate)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        /**
         * Does nothing here, while the device keystore throws UnsupportedOperationException on
         * store.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Ignores a non-null stream, which the device keystore rejects with
         * IllegalArgumentException.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    private abstract static class PairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        PairGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
                if (algorithm.equals(KeyProperties.KEY_ALGORITHM_EC)) {
                    // Always P-256 here, whatever key size or curve the spec asks for, while the
                    // device keystore honours both.
                    generator.initialize(new ECGenParameterSpec("secp256r1"));
                } else {
                    generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                }
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), new PublicKeyCertificate(pair.getPublic()), spec));
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class RsaPairGenerator extends PairGenerator {
        public RsaPairGenerator() {
            super(KeyProperties.KEY_ALGORITHM_RSA);
        }
    }

    public static final class EcPairGenerator extends PairGenerator {
        public EcPairGenerator() {
            super(KeyProperties.KEY_ALGORITHM_EC);
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // A spec without a key size gives 256 bits here, while the device keystore's AES
            // default is 128.
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, KeyProperties.KEY_ALGORITHM_AES);
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null, spec));
            return key;
        }
    }

    public static final class PairKeyFactory extends KeyFactorySpi {
        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made by the key pair generator");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made by the key pair generator");
        }

        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            if (!KeyInfo.class.equals(keySpec)) {
                try {
                    // Asks KeyFactory.getInstance for the key's algorithm for any spec but
                    // KeyInfo, while the device keystore refuses to export private key material in
                    // any such spec.
                    return KeyFactory.getInstance(key.getAlgorithm()).getKeySpec(key, keySpec);
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new InvalidKeySpecException(e);
                }
            }
            int size = key instanceof java.security.interfaces.RSAKey
                    ? ((java.security.interfaces.RSAKey) key).getModulus().bitLength() : 256;
            return keySpec.cast(keyInfo(key, size));
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            return key;
        }
    }

    public static final class SecretFactory extends SecretKeyFactorySpi {
        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made by the key generator");
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            if (!KeyInfo.class.equals(keySpec)) {
                throw new InvalidKeySpecException("Only KeyInfo");
            }
            return keyInfo(key, key.getEncoded().length * 8);
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
            return key;
        }
    }
}
