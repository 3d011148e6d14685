package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

/**
 * Data class representing Telephony information.
 * @property carrierIsoCountryCode The ISO country code of the carrier.
 * @property carrierName The name of the carrier.
 * @property carrierMobileCountryCode The mobile country code of the carrier.
 * @property simOperatorName The name of the SIM operator.
 * @property carrierMobileNetworkCode The mobile network code of the carrier.
 * @property networkType The type of network.
 * @property phoneType The type of phone.
 * @property simIsoCountryCode The ISO country code of the SIM.
 * @property isRoamingNetwork Whether the network is roaming.
 */
@Keep
data class Telephony(
    val carrierIsoCountryCode: String,
    val carrierName: String,
    val carrierMobileCountryCode: String,
    val simOperatorName: String,
    val carrierMobileNetworkCode: String,
    val networkType: String,
    val phoneType:String,
    val simIsoCountryCode:String,
    val isRoamingNetwork:Boolean,
    val cellIpAddress: String
)
