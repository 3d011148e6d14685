package com.soldato.container.DataModels;

/**
 * An RSA key pair as encoded bytes: the private key PKCS#8, the public key X.509.
 */
public class KeyPair {

    private final byte[] privateKey;
    private final byte[] publicKey;

    public KeyPair(byte[] privateKey, byte[] publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }
}
