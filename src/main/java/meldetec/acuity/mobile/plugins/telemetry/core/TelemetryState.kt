/*
 * Event strings grouped under string keys; the default is an empty mutable map exposed as
 * read-only.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

import androidx.annotation.Keep

@Keep
data class TelemetryState(val events: Map<String, List<String>> = mutableMapOf())
