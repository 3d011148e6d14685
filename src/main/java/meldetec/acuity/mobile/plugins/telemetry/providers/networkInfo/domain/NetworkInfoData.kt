/*
 * Holds one network-state snapshot, sent as a telemetry event, covering connectivity, IP
 * addressing, cellular type, VPN state and connection types.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.networkInfo.domain

import androidx.annotation.Keep
import meldetec.acuity.mobile.ext.formattedDate
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import java.util.Date

/**
 * The timestamp defaults to construction time, to the second, with no time-zone part, and copy()
 * keeps it.
 */
@Keep
data class NetworkInfoData internal constructor(
    val isConnected: Boolean,
    val internalIpAddress: String?,
    val netmask: String?,
    val gateway: String?,
    val cellularConnectionType: String,
    val vpnActive: Boolean,
    val connectionTypes: List<String>,
    val timestamp: String = formattedDate(
        Date(),
        "yyyy-MM-dd'T'HH:mm:ss"
    )
) : TelemetryEvent
