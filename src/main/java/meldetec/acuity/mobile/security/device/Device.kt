/*
 * Defines a read-only device profile whose properties use the sibling types, and adds a Long
 * extension that renders hexadecimal text.
 */
package meldetec.acuity.mobile.security.device

interface Device {
    val type: String
    val isEmulated: Boolean
    val isRooted: Boolean
    val fingerprint: String
    val biometricEnrolmentStatus: String
    val apiLevel: Int
    val system: System
    val permissions: Permissions
    val sensors: List<SensorInfo>
    val bluetooth: Bluetooth
    val callStatus: CallStatus
    val screen: Screen
    val camera: Camera
    /**
     * This is the only nullable property, so callers must handle a missing value.
     */
    val googleInfo: GoogleInfo?
    val integrity: Long
    val telephony: Telephony
    val nfc: Nfc
}

/**
 * Uses radix 16 with lowercase digits and keeps the sign, so 255 gives "ff" and -255 gives "-ff".
 */
val Long.hex: String
    get() = this.toString(16)
