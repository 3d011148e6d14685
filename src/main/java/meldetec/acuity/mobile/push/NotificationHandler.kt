/*
 * Push token registration contract; it suspends, so it must run in a coroutine.
 */
package meldetec.acuity.mobile.push

interface NotificationHandler {
    suspend fun registerPushToken()
}
