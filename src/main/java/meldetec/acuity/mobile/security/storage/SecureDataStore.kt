/*
 * Keeps string pairs in EncryptedSharedPreferences, with names encrypted by AES256-SIV and values
 * by AES256-GCM under a keystore master key. The constructor opens the store once. If the key
 * material cannot be used, it deletes the preferences file, clears the cached entries and reopens
 * with an explicit key spec, which loses every stored value. The interface methods then all read
 * and write through that one preferences instance.
 */
package meldetec.acuity.mobile.security.storage

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.soldato.container.Security.Strings
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import javax.crypto.AEADBadTagException

class SecureDataStore(
    private val context: Context,
    private val prefsDir: String
) : SecureDataStorage {

    private lateinit var sharedPreferences: EncryptedSharedPreferences

    init {
        // Security exceptions lead to one recovery attempt. Any other throwable, or a failure of
        // the second attempt, escapes the constructor.
        sharedPreferences = try {
            safelyCreateSharedPrefs(context)
        } catch (ex: Throwable) {
            when (ex) {
                is InvalidKeyException -> {}
                is AEADBadTagException -> {}
                is GeneralSecurityException -> {}
                else -> throw ex
            }

            deletePrefs(prefsDir)
            safelyCreateSharedPrefs(context, true)
        }
    }

    private fun deletePrefs(sharedPrefsDir: String) {
        // The delete only finds the file when prefsDir is the directory the context keeps its
        // preferences in.
        val file = File("$sharedPrefsDir/${Strings.ENCRYPTED_SHARED_PREFS_FILE_NAME}.xml")
        if (file.exists()) {
            file.delete()
        }
        // The context keeps the loaded entries in memory; they are cleared too, or the retry reads
        // the same unusable keysets again.
        context.getSharedPreferences(Strings.ENCRYPTED_SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * useKeyGenParameterSpec is nullable, and null takes the key-scheme branch just as false does.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    private fun generateMasterKey(
        context: Context,
        useKeyGenParameterSpec: Boolean? = false
    ): MasterKey {
        val spec = KeyGenParameterSpec.Builder(
            "_androidx_security_master_key_",
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            .setKeySize(256)
            .build()

        // With the spec, the key gets GCM, no padding and 256 bits from it, and the spec's alias
        // is expected to match the builder's default alias.
        val key = if (useKeyGenParameterSpec == true) {
            MasterKey.Builder(context).setKeyGenParameterSpec(spec)
        } else {
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        }

        return key.build()
    }

    private fun safelyCreateSharedPrefs(
        context: Context,
        useKeyGenParameterSpec: Boolean? = false
    ): EncryptedSharedPreferences = EncryptedSharedPreferences.create(
        context,
        Strings.ENCRYPTED_SHARED_PREFS_FILE_NAME,
        generateMasterKey(context, useKeyGenParameterSpec),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    ) as EncryptedSharedPreferences

    /**
     * apply updates the in-memory map at once and writes to disk in the background, and remove and
     * set behave the same way.
     */
    override fun clear() {
        val editor = this.sharedPreferences.edit()
        editor.clear()
        editor.apply()
    }

    /**
     * Any failure, including a decryption error, is logged and returns null, so callers cannot
     * tell it apart from a missing key.
     */
    override fun get(key: String): String? = try {
        val editor = this.sharedPreferences
        editor.getString(key, null)
    } catch (ex: Throwable) {
        Log.e(
            SecureDataStore::class.java.simpleName,
            "Unable to retrieve key - ${ex.message}",
            ex
        )
        null
    }

    override fun remove(key: String) {
        val editor = this.sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }

    override fun set(key: String, value: String) {
        val editor = this.sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
