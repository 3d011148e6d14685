/*
 * Serializable one-flag result that is true only when a sensor exists and biometrics are enrolled.
 */
package meldetec.paragon.plugin.auth.domain.usecase

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class HasBiometricsResult(val hasBiometrics: Boolean)
