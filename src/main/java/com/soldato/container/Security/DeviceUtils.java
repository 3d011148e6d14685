/*
 * Supplies a cached device-info snapshot from native code and a container id stored encrypted in
 * the app's private preferences. On first use, getContainerUUID creates 32 random bytes, encrypts
 * them with the container's keystore wrapper, Base64-encodes the result and stores it. On later
 * calls it decodes and decrypts the stored value, so the same bytes come back until
 * deleteContainerUUID removes the entry.
 */
package com.soldato.container.Security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.soldato.container.Container;
import com.soldato.container.ContainerRuntimeErrorCodes;
import com.soldato.container.DataModels.DeviceInfo;
import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.DataModels.Exceptions.KeystoreWrapperException;
import com.soldato.container.DataModels.UUIDInfo;
import com.soldato.container.Native.NativeDevice;
import com.soldato.container.Storage.Keystore.KeystoreWrapper;
import com.soldato.container.Utils.ContextUtil;

public class DeviceUtils
{
    /**
     * Stays null until generateDeviceInfo runs; getDeviceInfo fills it on first access.
     */
    private DeviceInfo mDeviceInfo = null;

    /**
     * Replaces any cached value with a fresh native snapshot.
     */
    public void generateDeviceInfo() {
        mDeviceInfo = NativeDevice.generateDeviceInfo();
    }

    public DeviceInfo getDeviceInfo() {
        if (mDeviceInfo ==  null) generateDeviceInfo();
        return mDeviceInfo;
    }

    public UUIDInfo getContainerUUID() throws ContainerException {
        KeystoreWrapper keystoreWrapper = Container.getInstance().getKeystoreWrapper();
        // Any status id other than 2 throws here, before preferences are touched, because both
        // branches need the wrapper to encrypt or decrypt.
        if (keystoreWrapper.getStatus().getId() != 2) {
            throw new ContainerException(ContainerRuntimeErrorCodes.INTERNAL_KEYSTORE_WRAPPER);
        }
        // Try and get an encoded UUID from the application preferences
        Context context = ContextUtil.getContext();
        SharedPreferences preferences = context.getSharedPreferences(Strings.APP_PREFS_FILE, Context.MODE_PRIVATE);
        String encodedString = preferences.getString(Strings.UUID_KEY, null);
        byte[] UUID;
        // No entry means the id has never been stored or was removed by deleteContainerUUID.
        if (encodedString == null) {
            // No UUID currently stored
            // Create a UUID and store it.
            UUID = Container.getInstance().getCryptoWrapper().getRandomBytes(32);
            byte[] encryptedUUID;
            try {
                // Encrypt the UUID using the keystore wrapper
                encryptedUUID = keystoreWrapper.encryptData(UUID);
            } catch (KeystoreWrapperException e) {
                // Encryption failures surface as DATA_ENC, and nothing is written to preferences.
                throw new ContainerException(ContainerRuntimeErrorCodes.DATA_ENC);
            }
            // Using base64 encoding to encode the data to be stored as a text string
            encodedString = Base64.encodeToString(encryptedUUID, Base64.NO_WRAP);
            // Store the encoded string
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Strings.UUID_KEY, encodedString);
            // commit writes synchronously and returns false on failure. If it fails, the new id is
            // not persisted and a later call would generate a different one.
            if (!editor.commit()) {
                throw new ContainerException(ContainerRuntimeErrorCodes.PREF_WRITE);
            }
        } else {
            // A UUID is already stored.
            // Decode the stored UUID
            byte[] encryptedUUID = Base64.decode(encodedString, Base64.NO_WRAP);
            // Decrypt the encrypted UUID
            try {
                UUID = keystoreWrapper.decryptData(encryptedUUID);
            } catch (KeystoreWrapperException e) {
                // Decryption failures also surface as DATA_ENC, and the stored entry is left in
                // place.
                throw new ContainerException(ContainerRuntimeErrorCodes.DATA_ENC);
            }
        }
        return new UUIDInfo(UUID);
    }

    /**
     * Removes the stored id so the next getContainerUUID creates a new one. It returns quietly
     * when ContextUtil.getContext throws.
     */
    public void deleteContainerUUID() {
        Context context;
        try {
            context = ContextUtil.getContext();
        } catch (ContainerException e) {
            // Container not initialized.
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(Strings.APP_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(Strings.UUID_KEY);
        // apply writes asynchronously and reports no failure, unlike the commit used when storing.
        editor.apply();
    }
}
