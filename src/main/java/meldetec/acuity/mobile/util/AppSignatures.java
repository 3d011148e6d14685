/*
 * Derives a short app identifier from a package's signing certificate. getSignature reads the
 * package's first signature as a character string, cut to 64 characters. getMessageDigest supplies
 * a SHA-256 digest, and getHashCode hashes package name plus signature, keeping an 11-character
 * Base64 prefix. Lookup failures are logged and give an empty string.
 */
package meldetec.acuity.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class AppSignatures {
    private static final String TAG = "AppSignatures";

    public static String getSignature(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String signatureStr = "";

        Signature[] signatures = new Signature[0];
        try {
            // GET_SIGNATURES asks the package manager for the signing certificates; only the first
            // one is used below.
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException ex) {
            android.util.Log.e(TAG, "Package name inexistent.");
            return signatureStr;
        }

        if (signatures == null || signatures.length == 0) {
            android.util.Log.e(TAG, "signature is null.");
            return signatureStr;
        }
        signatureStr = signatures[0].toCharsString();

        // Only return the first 64 characters of the signature.
        if (signatureStr.length() > 64) {
            signatureStr = signatureStr.substring(0, 64);
        }

        android.util.Log.d(TAG, "getSignature: " + signatureStr + "/" + signatureStr.length());

        return signatureStr;
    }

    public static String getHashCode(String packageName, MessageDigest messageDigest, String signature) {
        // Input is the package name, one space, then the signature, encoded as UTF-8; digest()
        // also resets the instance, so it can be reused for a later call.
        messageDigest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
        // 9 digest bytes are 72 bits, which Base64 writes as exactly 12 characters without
        // padding; the return keeps the first 11.
        String appInfo = Base64.encodeToString(Arrays.copyOfRange(messageDigest.digest(), 0, 9), Base64.NO_PADDING | Base64.NO_WRAP);
        android.util.Log.d(TAG, "getHashCode (full): " + appInfo);
        return appInfo.substring(0, 11);
    }

    public static MessageDigest getMessageDigest() {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No Such Algorithm.", e);
        }
        // Null when the platform lacks SHA-256; getHashCode needs a non-null digest.
        return messageDigest;
    }
}
