/*
 * Contract for fetching the public IP address, which may be null.
 */
package meldetec.acuity.mobile.security.networking

interface NetworkMonitorApi {
  suspend fun fetchGlobalIpAddress(): String?
}
