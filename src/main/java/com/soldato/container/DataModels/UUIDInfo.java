package com.soldato.container.DataModels;

/**
 * The container's installation UUID (random bytes, kept encrypted by the keystore wrapper).
 */
public class UUIDInfo {

    private final byte[] uuid;

    public UUIDInfo(byte[] uuid) {
        this.uuid = uuid;
    }

    public byte[] getUUID() {
        return uuid;
    }
}
