/*
 * Holds one snapshot of device state as a TelemetryEvent: OS level, emulator, root and debug
 * flags, hardware and permission sections, integrity and language values, and a creation
 * timestamp.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.deviceInfo.domain

import androidx.annotation.Keep
import meldetec.acuity.mobile.ext.formattedDate
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.security.device.Bluetooth
import meldetec.acuity.mobile.security.device.Browser
import meldetec.acuity.mobile.security.device.Camera
import meldetec.acuity.mobile.security.device.GoogleInfo
import meldetec.acuity.mobile.security.device.Nfc
import meldetec.acuity.mobile.security.device.Permissions
import meldetec.acuity.mobile.security.device.Screen
import meldetec.acuity.mobile.security.device.SensorInfo
import meldetec.acuity.mobile.security.device.System
import meldetec.acuity.mobile.security.device.Telephony
import java.util.Date

@Keep
data class DeviceInfoData(
    val timestamp: String = Date().formattedDate("yyyy-MM-dd'T'HH:mm:ss"),
    val type: String,
    val osVersion: Int,
    val isEmulatorSimulator: Boolean,
    val isRooted: Boolean,
    val fingerprint: String,
    val biometricEnrolmentStatus: String,
    val system: System,
    val screen: Screen,
    val telephony: Telephony,
    val camera: Camera,
    val bluetooth: Bluetooth,
    val sensors: List<SensorInfo>,
    val browser: Browser?,
    val permissions: Permissions,
    val googleInfo: GoogleInfo?,
    val nfc: Nfc,
    val integrity: String,
    val isDebug: Boolean,
    val languageIdentifier: String,
) : TelemetryEvent
