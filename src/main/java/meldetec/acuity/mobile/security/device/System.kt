/*
 * Holds a snapshot of device and OS details together with security flags such as jailbreak,
 * attached debugger, developer mode and USB or Wi-Fi debugging; disk and memory totals are kept as
 * strings.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so property
 * names stay as written.
 */
@Keep
data class System(
    val platform: String,
    val osVersion: String,
    val deviceName: String,
    val model: String,
    val board: String,
    val brand: String,
    val host: String,
    val id: String,
    val type: String,
    val cpuAbi: List<String>,
    val hardware: String,
    val manufacturer: String,
    val tags: String,
    val locale: String,
    val processName: String,
    val jailBroken: Boolean,
    val timeZone: String,
    val debuggerAttached: Boolean,
    val developerEnabled: Boolean,
    val isUSBDebuggingEnabled: Boolean,
    val isWifiDebuggingEnabled: Boolean,
    val totalDiskSpace: String,
    val totalMemory: String,
    val numberOfProcessors: Int,
)
