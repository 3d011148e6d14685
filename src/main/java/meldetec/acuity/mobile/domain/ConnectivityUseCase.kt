package meldetec.acuity.mobile.domain

/**
 * Suspends until the device has a network with internet access.
 */
interface ConnectivityUseCase {
    suspend fun waitForConnection()
}
