/*
 * Koin bindings that take ThreatCenter from the Container instance and build AppIntegrityInfo on
 * it.
 */
package meldetec.acuity.mobile.threats

import meldetec.acuity.mobile.security.threats.AppIntegrityInfo
import com.soldato.container.Container
import com.soldato.container.threatcenter.ThreatCenter
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.dsl.module

val threatModule = module {
    factory<ThreatCenter> {
        Container.getInstance().threat
    }
    // Each injection creates a new subscriber and a new flow.
    factory<AppIntegrityInfo> {
        AppIntegrityInfoImpl(get(), MutableSharedFlow())
    }
}
