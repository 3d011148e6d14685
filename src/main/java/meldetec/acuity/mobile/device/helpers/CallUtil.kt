package meldetec.acuity.mobile.device.helpers

import android.content.Context
import android.media.AudioManager
import meldetec.acuity.mobile.security.device.CallStatus
import meldetec.acuity.mobile.security.device.CallTypes

/**
 * Reads the call state from the audio mode, which needs no permission: MODE_IN_CALL is a mobile
 * network call, MODE_IN_COMMUNICATION a VoIP call.
 */
object CallUtil {

    fun isCallActive(context: Context): Boolean = getCallStatus(context).isCallActive

    fun getCallStatus(context: Context): CallStatus {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val callTypes = when (audioManager.mode) {
            AudioManager.MODE_IN_CALL -> listOf(CallTypes.MNO)
            AudioManager.MODE_IN_COMMUNICATION -> listOf(CallTypes.VOIP)
            else -> emptyList()
        }
        return CallStatus(callTypes.isNotEmpty(), callTypes)
    }
}
