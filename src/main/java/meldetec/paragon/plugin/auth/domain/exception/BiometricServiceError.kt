/*
 * A serializable Throwable carrying a BiometricError, whose enum name becomes the message; @Keep
 * guards it against shrinking.
 */
package meldetec.paragon.plugin.auth.domain.exception

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class BiometricServiceError(val error: BiometricError) : Throwable(error.name)
