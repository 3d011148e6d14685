/*
 * Turns device location fixes and public IP lookups into H3 cell indexes at resolution 15 and
 * publishes them as telemetry events. initModule starts collectors on Default-dispatcher scopes:
 * one converts each location from LocationService through fetchH3Index, another reacts to
 * throttled network changes through fetchH3IpIndex, and a one-off job does a first IP lookup after
 * a delay. All of them write into one MutableStateFlow of Location, which events exposes. onPause
 * and onResume toggle a flag that the collectors check before fetching, and nothing is emitted
 * until initModule has run.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.geolocation

import meldetec.acuity.mobile.ext.formattedDate
import meldetec.acuity.mobile.ext.throttleLatest
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProvider
import meldetec.acuity.mobile.plugins.telemetry.core.ContinuousProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import meldetec.acuity.mobile.plugins.telemetry.providers.geolocation.domain.Location
import meldetec.acuity.mobile.security.location.GeolocationClient
import meldetec.acuity.mobile.security.location.LocationService
import meldetec.acuity.mobile.security.networking.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Date

class LocationInfoProvider(
    private val locationService: LocationService,
    private val geolocationClient: GeolocationClient,
    private val networkMonitor: NetworkMonitor,
) : ContinuousProvider {

    override val name: String = MODULE_NAME
    override var status: ContinuousProviderStatus = ContinuousProviderStatus.NOT_STARTED
    override val events: Flow<TelemetryEvent>
        get() = state.asStateFlow()
            .filterNot {
                // Drops the initial state and any state where neither lookup has produced a cell,
                // so consumers only see a Location once at least one index is known.
                it.h3Index == null && it.h3IpIndex == null
            }
    /**
     * Both indexes are computed at MAX_H3_RESOLUTION, so the stored resolution always matches
     * them.
     */
    private val state = MutableStateFlow(Location(resolution = MAX_H3_RESOLUTION))
    private val coroutineNetworkScope = CoroutineScope(Dispatchers.Default)
    private val coroutineLocationScope = CoroutineScope(Dispatchers.Default)
    /**
     * Last public IP that was accepted for lookup; cleared when that lookup yields no cell so it
     * is retried.
     */
    private var globalIpAddress: String? = null
    /**
     * Local address from the last handled network change, used to ignore changes that keep the
     * same address.
     */
    internal var internalIpAddress: String? = null
    /**
     * While true, both collectors discard incoming values; the last published state stays visible
     * on events.
     */
    internal var isProviderPaused: Boolean = false

    override fun initModule() {
        status = ContinuousProviderStatus.RUNNING
        coroutineLocationScope.launch {
            locationService
                .events
                .collectLatest { location ->
                    if (!isProviderPaused) {
                        fetchH3Index(location)
                    }
                }
        }
        coroutineNetworkScope.launch {
            networkMonitor
                .networkHasChanged
                .throttleLatest(NETWORK_MONITOR_THROTTLE_DELAY)
                .collectLatest { networkAddress ->
                    if (!isProviderPaused && internalIpAddress != networkAddress.ipAddress) {
                        // The address is stored only after the lookup completes, so if
                        // collectLatest cancels this suspending call for a newer emission, the
                        // next change is not skipped.
                        fetchH3IpIndex()
                        internalIpAddress = networkAddress.ipAddress
                    }
                }
        }

        coroutineNetworkScope.launch {
            // The first IP lookup waits one full throttle window, 60,000 ms, after start.
            delay(NETWORK_MONITOR_THROTTLE_DELAY)
            fetchH3IpIndex()
        }
    }

    override fun permissions(): Set<TelemetryPermission> {
        return locationService
            .permissions
            .map { permission ->
                TelemetryPermission(
                    permissionType = permission,
                    required = false,
                )
            }
            .toSet()
    }

    override fun onPause() {
        isProviderPaused = true
    }

    override fun onResume() {
        isProviderPaused = false
    }

    internal fun fetchH3Index(location: android.location.Location) {
        val h3Index = geolocationClient.getH3IndexAtResolution(
            lat = location.latitude,
            lng = location.longitude,
            resolution = MAX_H3_RESOLUTION
        )
        // Comparing first means the timestamp changes only when the cell changes, not on every fix
        // inside the same cell.
        if (h3Index != state.value.h3Index) {
            state.update {
                it.copy(
                    h3Index = h3Index,
                    timestamp = formattedDate(Date(), "yyyy-MM-dd'T'HH:mm:ss")
                )
            }
        }
    }

    internal suspend fun fetchH3IpIndex() {
        networkMonitor
            .globalIpAddress()
            // Only continue when the public IP address has changed
            ?.let successOrNull@{ newIpAddress ->
                if (newIpAddress != globalIpAddress) {
                    globalIpAddress = newIpAddress
                    newIpAddress
                } else return@successOrNull null
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let { ipAddress ->
                val h3IpIndex = geolocationClient
                    .checkIpAndReturnLocation(ipAddress)
                    .getOrNull()
                    ?.let { networkCheckSuccess ->
                        geolocationClient.getH3IndexAtResolution(
                            lat = networkCheckSuccess.latitude,
                            lng = networkCheckSuccess.longitude,
                            resolution = MAX_H3_RESOLUTION,
                        )
                    }
                if (h3IpIndex == null) {
                    // Forget the address so that a later call looks it up again.
                    globalIpAddress = null
                }
                // A failed lookup can replace a known h3IpIndex with null; if h3Index is also
                // null, the events filter hides that state.
                if (h3IpIndex != state.value.h3IpIndex) {
                    state.update {
                        it.copy(
                            h3IpIndex = h3IpIndex,
                            timestamp = formattedDate(Date(), "yyyy-MM-dd'T'HH:mm:ss")
                        )
                    }
                }
            }
    }

    companion object {
        const val MODULE_NAME = "LOCATION_INFO_PROVIDER@1.0.1"

        const val MAX_H3_RESOLUTION = 15
        /**
         * 60 × 1000 ms, one minute, used both as the throttle window and as the start-up delay.
         */
        const val NETWORK_MONITOR_THROTTLE_DELAY = 60 * 1000L
    }
}
