/*
 * Fetches PackageInfo through whichever getPackageInfo overload the running Android version
 * offers.
 */
package meldetec.acuity.mobile.ext

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

inline fun PackageManager.getPackageInfoCompat(
    packageName: String,
    flags: Int = 0,
): PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    // On API 33 and up, the flags are passed wrapped in PackageInfoFlags as a Long.
    getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
} else {
    getPackageInfo(packageName, flags)
}
