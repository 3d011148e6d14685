/*
 * Marker type for provider events; Serializable lets them be written with Java serialization.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

import java.io.Serializable

interface TelemetryEvent : Serializable
