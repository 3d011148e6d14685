/*
 * Contract for watching Wi-Fi changes, reading current Wi-Fi and looking up the public IP.
 */
package meldetec.acuity.mobile.security.networking

import meldetec.acuity.mobile.security.device.Wifi
import kotlinx.coroutines.flow.Flow

interface NetworkMonitor {
  val networkHasChanged: Flow<Wifi>
  fun getWifi(): Wifi
  suspend fun globalIpAddress(): String?
}
