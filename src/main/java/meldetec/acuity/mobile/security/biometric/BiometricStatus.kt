/*
 * The three outcomes a biometric status check can report for the device.
 */
package meldetec.acuity.mobile.security.biometric

enum class BiometricStatus{
    VALID,
    INVALID,
    NO_BIOMETRICS
}
