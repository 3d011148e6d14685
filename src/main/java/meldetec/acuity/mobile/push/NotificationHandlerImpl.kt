/*
 * Registers this device's Firebase Cloud Messaging token with the backend push service.
 * registerPushToken reads the stored app installation, awaits the Firebase token, builds a request
 * tagged with the Android platform and sends it through PushService. A failure while reading the
 * installation or fetching the token is logged and ends the call without sending anything.
 */
package meldetec.acuity.mobile.push

import android.content.Context
import android.util.Log
import meldetec.acuity.mobile.push.model.DevicePlatform
import meldetec.acuity.mobile.push.model.RegisterPushTokenRequest
import meldetec.acuity.mobile.push.service.PushService
import meldetec.acuity.mobile.security.device.binding.domain.entity.AppInstallation
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import kotlinx.coroutines.tasks.await

class NotificationHandlerImpl(
    private val pushService: PushService,
    private val appRepository: AppRepository,
    private val context: Context
) : NotificationHandler {

    companion object {
        private val TAG = NotificationHandlerImpl::class.java.simpleName
        private const val GOOGLE = "google"
        private const val HUAWEI = "huawei"
        private const val HUAWEI_TOKEN_SCOPE = "HCM"
    }

    private fun getDevicePlatform(): DevicePlatform {
        return DevicePlatform.ANDROID
    }

    private suspend fun getDevicePushToken(): String {
        // Suspends until the Firebase token task finishes; a failed task throws here, and the try
        // block in registerPushToken catches it.
        return Firebase.messaging.token.await()
    }


    override suspend fun registerPushToken() {
        val appInstallation: AppInstallation
        val devicePlatformToken: String
        // Only the installation lookup and token retrieval are guarded; registration errors propagate
        try {
            // getOrThrow turns a failed Result into an exception, so the same catch handles it and
            // no request is sent.
            appInstallation = appRepository.getAppInstallation().getOrThrow()
            devicePlatformToken = getDevicePushToken()
        }catch (e: Exception){
            Log.e(TAG, "Failed to get push notification token - ${e.message}", e)
            return
        }

        val request = RegisterPushTokenRequest(appId = appInstallation.appId, platform = getDevicePlatform(), token = devicePlatformToken)
        pushService.registerPushToken(request = request)
    }

}
