package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

/**
 * Data class representing WiFi information.
 * @property connected Whether the device is connected to a WiFi network.
 * @property cellularConnectionType The type of cellular connection.
 * @property vpnActive Whether a VPN is active.
 * @property connectionTypes The types of connections available on the device.
 */
@Keep
data class Wifi(
    val connected: Boolean,
    val cellularConnectionType: String,
    val vpnActive: Boolean,
    val connectionTypes: List<String>,
    val ipAddress: String? = null,
    val netmaskAddress: String? = null,
    val gatewayAddress: String? = null
)
