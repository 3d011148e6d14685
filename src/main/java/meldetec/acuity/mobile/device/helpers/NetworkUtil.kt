/*
 * Builds a Wifi snapshot from the active network only. Its capabilities give the transports and
 * the Wi-Fi and VPN flags. Its link properties give the first IPv4 address, a netmask derived from
 * that address's prefix length, and the IPv4 default gateway. With no active network every flag is
 * false, the transport list is empty and the addresses are null.
 */
package meldetec.acuity.mobile.device.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import meldetec.acuity.mobile.device.Constants
import meldetec.acuity.mobile.security.device.Wifi
import java.net.Inet4Address

/**
 * Snapshot of the active network: its transports, the cellular generation and, from its link
 * properties, the IPv4 address, netmask and gateway.
 */
object NetworkUtil {

    /**
     * mapOf keeps insertion order, so connectionTypes lists transports in this order; a network
     * with Wi-Fi and VPN transports gives WIFI then VPN.
     */
    private val transports = mapOf(
        NetworkCapabilities.TRANSPORT_WIFI to "WIFI",
        NetworkCapabilities.TRANSPORT_CELLULAR to "CELLULAR",
        NetworkCapabilities.TRANSPORT_VPN to "VPN",
        NetworkCapabilities.TRANSPORT_ETHERNET to "ETHERNET",
        NetworkCapabilities.TRANSPORT_BLUETOOTH to "BLUETOOTH",
    )

    fun getWifiInfo(context: Context): Wifi {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork
        val capabilities = network?.let { manager.getNetworkCapabilities(it) }
        val connectionTypes = transports.filterKeys { capabilities?.hasTransport(it) == true }.values.toList()
        val link = network?.let { manager.getLinkProperties(it) }
        val ipv4 = link?.linkAddresses?.firstOrNull { it.address is Inet4Address }

        // The cellular generation is looked up only when the network has a cellular transport.
        return Wifi(
            connected = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true,
            cellularConnectionType = cellularConnectionType(context, capabilities),
            vpnActive = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true,
            connectionTypes = connectionTypes,
            ipAddress = ipv4?.address?.hostAddress,
            netmaskAddress = ipv4?.prefixLength?.let(::netmask),
            gatewayAddress = link?.routes?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }?.gateway?.hostAddress,
        )
    }

    /** "255.255.255.0" for a prefix length of 24. */
    private fun netmask(prefixLength: Int): String {
        // Long arithmetic keeps every shift from 0 to 32 exact. For prefix 24, 0xFFFFFFFF shifted
        // left 8 is 0xFFFFFFFF00, and masking to 32 bits leaves 0xFFFFFF00. A prefix of 32 gives
        // all ones, and 0 gives 0.0.0.0.
        val mask = if (prefixLength == 0) 0L else (0xFFFFFFFFL shl (32 - prefixLength)) and 0xFFFFFFFFL
        // Bytes are written from the highest down, so 0xFFFFFF00 becomes 255.255.255.0.
        return (3 downTo 0).joinToString(".") { ((mask shr (it * 8)) and 0xFF).toString() }
    }

    private fun cellularConnectionType(context: Context, capabilities: NetworkCapabilities?): String {
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) != true) return Constants.UNKNOWN
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The data network type needs READ_PHONE_STATE; without it the generation is unknown.
        val type = runCatching { telephony.dataNetworkType }.getOrNull() ?: return Constants.UNKNOWN
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
            // IWLAN, mobile data carried over Wi-Fi, is grouped with LTE as 4G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> Constants.UNKNOWN
        }
    }
}
