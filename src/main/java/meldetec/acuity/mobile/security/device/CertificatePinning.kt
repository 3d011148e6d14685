/*
 * Bundles a certificate pinning test outcome with a pass flag and an attestation string; Gson maps
 * the outcome to the JSON key pintest-description.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CertificatePinning (

    @SerializedName(value = "pintest-description")
        val pintestDescription: CertificatePinningTestResult,
        val pintest: Boolean,
        val attestation: String

)
