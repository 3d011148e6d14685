/*
 * Pairs a presenting flag with display strings; ScreensharingMonitor's flow emits these snapshots.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

@Keep
data class Screensharing(
    val presenting: Boolean,
    val displays: List<String>
)
