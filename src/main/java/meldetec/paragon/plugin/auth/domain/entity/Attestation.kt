/*
 * Wraps an attestation string so kotlinx.serialization can encode and decode it.
 */
package meldetec.paragon.plugin.auth.domain.entity

import kotlinx.serialization.Serializable

@Serializable
data class Attestation(val attestation: String)
