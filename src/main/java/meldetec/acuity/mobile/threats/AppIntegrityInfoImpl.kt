/*
 * Relays threat events from a ThreatCenter into a coroutine flow of AppIntegrityThreat values. The
 * instance subscribes itself when constructed. Each handled event is converted and emitted on a
 * Default-dispatcher scope. Consumers collect threatListener, which is the same shared flow passed
 * to the constructor.
 */
package meldetec.acuity.mobile.threats

import meldetec.acuity.mobile.security.threats.AppIntegrityInfo
import meldetec.acuity.mobile.security.threats.AppIntegrityThreat
import meldetec.acuity.mobile.security.threats.AppIntegrityThreatSeverity
import com.soldato.container.threatcenter.ThreatCenter
import com.soldato.container.threatcenter.ThreatCenterSubscriber
import com.soldato.container.threatcenter.ThreatEvent
import com.soldato.container.threatcenter.ThreatType
import com.soldato.container.threatcenter.h3.H3BoundarySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AppIntegrityInfoImpl(
    private val threatCenter: ThreatCenter,
    private val appIntegrityInfoFlow: MutableSharedFlow<AppIntegrityThreat>,
) : AppIntegrityInfo, ThreatCenterSubscriber {

    var interest = ThreatType.ALL

    /**
     * Builds a one-element set from the current value of interest on every call.
     */
    override fun getInterest(): Set<ThreatType> = setOf(interest)

    override val threatListener: Flow<AppIntegrityThreat> = appIntegrityInfoFlow

    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    init {
        threatCenter.subscribe(this)
    }

    override fun handle(threat: ThreatEvent) {
        // Launching keeps handle from waiting on emit. With a default MutableSharedFlow, emit
        // drops the value when nobody collects, and otherwise waits for every collector.
        coroutineScope.launch {
            appIntegrityInfoFlow.emit(
                AppIntegrityThreat(
                    type = threat.type!!,
                    severity = AppIntegrityThreatSeverity.valueOf(threat.severity.name),
                    description = threat.description,
                    timestamp = threat.timestamp!!
                )
            )
        }
    }

    override fun onH3BoundaryUpdate(boundaryLog: H3BoundarySet?) {}
}
