/*
 * Holds an identifier and a list of certificate strings; @Keep keeps the class from being shrunk.
 */
package meldetec.acuity.mobile.fensatia

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class EmCert(
    @SerialName("emCertId") val emCertId: String,
    @SerialName("certificateChain") val certificateChain: List<String>
)
