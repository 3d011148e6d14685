/*
 * Answers sensor and enrollment queries through the keystore wrapper, wrapping each answer in
 * Result so a thrown exception becomes a failure.
 */
package meldetec.paragon.plugin.auth.domain.usecase

import meldetec.acuity.mobile.security.utils.KeystoreUtilsWrapper

/**
 * Checks if device has biometrics and if user is enrolled
 */
class HasBiometricsUseCase(
    private val keyStoreUtils: KeystoreUtilsWrapper
) {
    fun isBiometricsEnrolled(): Result<HasBiometricsResult> = runCatching {
        // The && short-circuits, so enrollment is never read when there is no sensor.
        HasBiometricsResult(keyStoreUtils.hasBiometricSensor() && keyStoreUtils.hasEnrolledBiometrics)
    }

    fun isDeviceBiometricsCapable(): Result<BiometricsCapableResult> = runCatching {
        BiometricsCapableResult(keyStoreUtils.hasBiometricSensor())
    }
}
