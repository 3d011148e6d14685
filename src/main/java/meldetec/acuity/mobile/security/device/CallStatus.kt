/*
 * Records whether a call is active and which call types it lists.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

@Keep
data class CallStatus (

        val isCallActive: Boolean,
        val callTypes: List<CallTypes>
)
