/*
 * Suspending contract that enables biometric authentication and returns the parsed response or a
 * failure.
 */
package meldetec.paragon.plugin.auth.data.network.api

import meldetec.paragon.plugin.auth.data.network.response.EnableBiometricAuthResponse

interface BiometricApi {
  suspend fun enableBiometricAuth(): Result<EnableBiometricAuthResponse>
}
