/*
 * Tests NetworkUtil.getWifiInfo and ConnectivityUseCaseImpl.waitForConnection against the
 * ConnectivityManager shadow for the device's active network. capabilities builds
 * NetworkCapabilities with the given transports, plus the internet capability unless internet is
 * false. The first test sets WIFI and VPN transports and link properties, then reads back the
 * address, netmask and gateway. The second starts waiting on a network without internet, then
 * delivers capabilities with internet to every registered callback. It expects the wait to end and
 * no callback to remain registered.
 */
package meldetec.acuity.mobile.device

import android.app.Application
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.RouteInfo
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import meldetec.acuity.mobile.device.helpers.NetworkUtil
import meldetec.acuity.mobile.domain.ConnectivityUseCaseImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkHelpersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(ConnectivityManager::class.java)
    /**
     * The test relies on the shadow device having an active network; the !! fails at construction
     * if it has none.
     */
    private val network = manager.activeNetwork!!

    private fun capabilities(vararg transports: Int, internet: Boolean = true) =
        ShadowNetworkCapabilities.newInstance().also { caps ->
            transports.forEach { shadowOf(caps).addTransportType(it) }
            if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

    @Test
    fun wifiInfoReadsTransportsAddressNetmaskAndGateway() {
        shadowOf(manager).setNetworkCapabilities(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN))
        shadowOf(manager).setLinkProperties(network, LinkProperties().apply {
            // A /22 prefix is 22 one bits, 8 + 8 + 6. That makes the third octet 11111100, or 252,
            // so the expected netmask is 255.255.252.0.
            addLinkAddress(LinkAddress("192.168.1.23/22"))
            // A route with a null destination is the default route, and its gateway is read as the
            // gateway address.
            addRoute(RouteInfo(null as LinkAddress?, InetAddress.getByName("192.168.1.1")))
        })

        val wifi = NetworkUtil.getWifiInfo(app)
        assertTrue(wifi.connected)
        assertTrue(wifi.vpnActive)
        // The connection types are listed in the order the transports were added.
        assertEquals(listOf("WIFI", "VPN"), wifi.connectionTypes)
        assertEquals("192.168.1.23", wifi.ipAddress)
        assertEquals("255.255.252.0", wifi.netmaskAddress)
        assertEquals("192.168.1.1", wifi.gatewayAddress)
    }

    @Test
    fun waitForConnectionSuspendsUntilANetworkHasInternet() = runBlocking {
        shadowOf(manager).setNetworkCapabilities(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, internet = false))
        // UNDISPATCHED runs the wait on this thread up to its first suspension, so it has
        // registered its callback before yield returns.
        val waiting = launch(start = CoroutineStart.UNDISPATCHED) { ConnectivityUseCaseImpl(app).waitForConnection() }
        yield()
        assertFalse(waiting.isCompleted)

        // The list is copied first because the wait unregisters its callback during the loop.
        shadowOf(manager).networkCallbacks.toList().forEach {
            it.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        }
        waiting.join()
        // After the wait ends, its network callback is unregistered.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }
}
