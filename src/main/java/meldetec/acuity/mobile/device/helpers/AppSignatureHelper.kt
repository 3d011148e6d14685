/*
 * Reads the first signing certificate of a named package as a hex character string, cut to at most
 * 64 characters. It returns null when the package lookup throws (the error is logged) or when no
 * signer is listed.
 */
package meldetec.acuity.mobile.device.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import meldetec.acuity.mobile.ext.getPackageInfoCompat

object AppSignatureHelper {
    fun getSignature(context: Context, packageName: String): String? {
        val packageInfo = runCatching {
            // From API 28 the signers come from signingInfo; older releases use the signatures
            // array, so both branches end in an array of Signature.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                context.packageManager.getPackageInfoCompat(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.apkContentsSigners
            else
                context.packageManager.getPackageInfoCompat(packageName, PackageManager.GET_SIGNATURES).signatures
        }.onFailure {
            Log.e(
                AppSignatureHelper::class.java.simpleName,
                "App signature retrieval failure : ${it.message.orEmpty()}",
                it
            )
        }.getOrNull()

        return if (packageInfo.isNullOrEmpty()) {
            Log.e(AppSignatureHelper::class.java.simpleName, "signature is null.")
            null
        }
        else {
            // Only the first signer is used; e.g. a 1,000-character hex string keeps characters 0
            // to 63, while a 40-character one is returned whole.
            val signature = packageInfo[0].toCharsString()
            (if (signature.length > 64) signature.slice(0..63) else signature)
        }
    }
}
