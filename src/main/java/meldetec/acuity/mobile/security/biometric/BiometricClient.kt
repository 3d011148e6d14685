/*
 * Contract for enabling biometric authentication and for querying biometric status or changes.
 */
package meldetec.acuity.mobile.security.biometric

interface BiometricClient {
    fun enableBiometricAuth()
    fun getBiometricStatus(): BiometricStatus
    fun hasBiometricChanged(): Boolean
}
