/*
 * A serializable pair of credential and auth type, kept from shrinking by @Keep.
 */
package meldetec.paragon.plugin.auth.domain.usecase

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep @Serializable data class AuthRequestSecret(val credential: String, val authType: String)
