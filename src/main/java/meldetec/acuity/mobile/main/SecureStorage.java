/*
 * Stores string values in encrypted shared preferences. Each public method opens the preferences
 * afresh through getSharedPreferences, which returns null if the key or file cannot be set up.
 * When that happens, each method returns false or null instead of throwing.
 */
package meldetec.acuity.mobile.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import meldetec.acuity.mobile.config.MainConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecureStorage {

    private static final String TAG = SecureStorage.class.getSimpleName();

    private SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = null;
        try {
            // Keys are encrypted with deterministic AES256_SIV, so a given key name always maps to
            // the same stored name and can be looked up; values use AES256_GCM under a master key
            // kept in the Android keystore.
            sharedPreferences = EncryptedSharedPreferences.create(context,
                    "dfklj-owij125",
                    new MasterKey.Builder(context)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            if (MainConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        return sharedPreferences;
    }

    public boolean setItem(Context context, String key, String value) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences == null) {
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() queues an asynchronous write and commit() then writes synchronously; the
        // returned flag is commit()'s result.
        editor.putString(key, value).apply();
        return editor.commit();
    }

    public String getItem(Context context, String key) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences == null) {
            return null;
        }
        Log.d(TAG,"getItem: " + key);
        // Returns null both when the key is absent and when the store could not be opened.
        return sharedPreferences.getString(key, null);
    }

    public boolean removeItem(Context context, String key) {
        final SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A missing store and a missing key both return false with the same log message.
        if (sharedPreferences == null || !sharedPreferences.contains(key)) {
            Log.d(TAG,"removeItem failed, key not present: "+ key);
            return false;
        }
        Log.d(TAG,"removeItem: "+ key);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

}
