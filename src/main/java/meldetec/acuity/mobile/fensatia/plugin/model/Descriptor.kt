package meldetec.acuity.mobile.fensatia.plugin.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * This model forms part of [AttestationRequest]
 */
@Keep
@Serializable
data class Descriptor(val fensatiaSdkVersion: String,
                      val certID: String,
                      val deviceID: String,
                      val correlationID: String,
                      val jsonVersionDevice: String,
                      val auditType: String? = null)
