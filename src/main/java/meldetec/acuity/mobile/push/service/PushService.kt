/*
 * Contract for registering a push token with the server, suspending while the request runs.
 */
package meldetec.acuity.mobile.push.service

import meldetec.acuity.mobile.push.model.RegisterPushTokenRequest

interface PushService {
    suspend fun registerPushToken(request: RegisterPushTokenRequest)
}
