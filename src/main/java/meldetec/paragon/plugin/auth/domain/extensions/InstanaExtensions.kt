/*
 * Reports scrypt outcomes to Instana. Each function builds a named CustomEvent, attaches either
 * the caught error or a measured duration, tags it with the same fixed N, r and p values as
 * strings, and submits it through Instana.reportEvent.
 */
package meldetec.paragon.plugin.auth.domain.extensions

import com.instana.android.CustomEvent
import com.instana.android.Instana
import java.util.concurrent.TimeUnit

internal fun Instana.reportScryptError(error: Throwable) {
    val event =
        CustomEvent("paragonAuthPluginScryptError").apply {
            this.error = error
            meta =
                mapOf(
                    "sCrypt-N" to "16384",
                    "sCrypt-r" to "8",
                    "sCrypt-p" to "1",
                )
        }

    Instana.reportEvent(event)
}

internal fun Instana.reportScryptPerformance(
    duration: Long,
    timeUnit: TimeUnit,
) {
    val event =
        CustomEvent("paragonAuthPluginScryptPerformance").apply {
            // The caller supplies the unit along with the duration, so timings may be measured in
            // any TimeUnit.
            setDuration(duration, timeUnit)
            meta =
                mapOf(
                    "sCrypt-N" to "16384",
                    "sCrypt-r" to "8",
                    "sCrypt-p" to "1",
                )
        }

    Instana.reportEvent(event)
}
