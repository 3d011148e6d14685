/*
 * Maps biometricUtils checks, run against the given Context, to BiometricStatus values.
 */
package meldetec.acuity.mobile.security.biometric

import android.content.Context
import com.soldato.container.Security.BiometricUtils

class DefaultBiometricClient(
    private val biometricUtils: BiometricUtils,
    private val context: Context
) : BiometricClient{
    override fun enableBiometricAuth() {
        biometricUtils.hasValidBiometric(context)
    }

    /**
     * Check order decides the result: a valid biometric gives VALID, a capable device without one
     * gives INVALID, and anything else gives NO_BIOMETRICS.
     */
    override fun getBiometricStatus(): BiometricStatus =
        if(biometricUtils.hasValidBiometric(context)) {
            BiometricStatus.VALID
        } else if (biometricUtils.isBiometricCapable(context)) {
            BiometricStatus.INVALID
        } else{
            BiometricStatus.NO_BIOMETRICS
        }

    override fun hasBiometricChanged(): Boolean =
        TODO("Not yet implemented, will be covered in DSAT-3325")
}
