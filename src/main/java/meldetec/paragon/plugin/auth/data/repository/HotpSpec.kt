/*
 * Holds a secret string and Long counter, serializable with kotlinx.serialization, and kept from
 * removal by code shrinking.
 */
package meldetec.paragon.plugin.auth.data.repository

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class HotpSpec(
    val secret: String,
    val counterValue: Long
)
