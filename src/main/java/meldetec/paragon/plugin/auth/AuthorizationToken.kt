/*
 * Serializable holder for an optional token string, kept from code shrinking.
 */
package meldetec.paragon.plugin.auth

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
internal data class AuthorizationToken(val token: String?)
