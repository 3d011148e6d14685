/*
 * Static helpers with no shared state. getSignature reads the first signing signature of an
 * installed package as a string of at most 64 characters. getHashCode derives an 11-character
 * Base64 code from a package name and a token using a digest the caller supplies, normally the one
 * from getMessageDigest.
 */
package meldetec.acuity.cordova.plugins.trustmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class AppSignatures {
    private static final String TAG = AppSignatures.class.getSimpleName();

    public static String getHashCode(String packageName, MessageDigest digest, String token) {
        // The package name and token are joined by a single space and encoded as UTF-8 before
        // hashing, so the exact separator changes the result.
        byte[] hash = digest.digest((packageName + ' ' + token).getBytes(StandardCharsets.UTF_8));
        // Nine bytes always encode to exactly 12 Base64 characters, because each 3 bytes become 4
        // characters, so no padding is ever needed.
        String ret = Base64.encodeToString(Arrays.copyOfRange(hash, 0, 9), Base64.NO_PADDING | Base64.NO_WRAP);
        Log.d(TAG, "getHashCode (full): " + ret);

        // Keeps the first 11 of those 12 characters.
        ret = ret.substring(0, 11);
        return ret;
    }

    public static MessageDigest getMessageDigest() {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No Such Algorithm.", e);
        }
        // Returns null if SHA-256 is unavailable, so callers must check for null before handing
        // the result to getHashCode.
        return messageDigest;
    }

    public static String getSignature(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Signature[] signatures;
        // The empty string is what callers get back both for an unknown package and for a package
        // with no signatures.
        String sampleSignature = "";

        try {
            signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package name inexistent.");
            return sampleSignature;
        }

        if (signatures == null || signatures.length == 0) {
            Log.e(TAG, "signature is null.");
            return sampleSignature;
        }

        // Only the first signature is used, and its character form is cut to 64 characters.
        sampleSignature = signatures[0].toCharsString();
        if (sampleSignature.length() > 64) {
            sampleSignature = sampleSignature.substring(0, 64);
        }

        Log.d(TAG, "getSignature: " + sampleSignature + "/" + sampleSignature.length());
        return sampleSignature;
    }

}
