/*
 * Builds one string from the fixed parameter encoding, the salt and the scrypt key, with '$'
 * written before each of the three parts.
 */
package meldetec.paragon.plugin.auth.domain.utils

private fun StringBuilder.appendComponent(component: String) {
    this.append('$')
    this.append(component)
}

fun buildAttestation(salt: String, scryptKey: String) =
    buildString {
        appendComponent(Constants.SCRYPT_PARAM_ENCODING)
        appendComponent(salt)
        appendComponent(scryptKey)
    }
