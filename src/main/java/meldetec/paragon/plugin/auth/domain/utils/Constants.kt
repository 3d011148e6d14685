/*
 * Holds shared constants: event names for reporting scrypt timing and errors, keys for the scrypt
 * r, p and N settings, the parameter encoding and salt length.
 */
package meldetec.paragon.plugin.auth.domain.utils

object Constants {
    const val INSTANA_SCRYPT_ATTESTATION_NAME = "paragonAuthPluginScryptPerformance"
    const val INSTANA_SCRYPT_ERROR_NAME = "paragonAuthPluginScryptError"

    const val SCRYPT_R_KEY = "sCrypt-r"
    const val SCRYPT_P_KEY = "sCrypt-p"
    const val SCRYPT_N_KEY = "sCrypt-N"

    const val SCRYPT_PARAM_ENCODING = "e0801"

    const val SALT_LENGTH = 16
}
