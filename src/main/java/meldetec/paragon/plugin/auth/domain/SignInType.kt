/*
 * Models the two sign-in choices: biometric, or a PIN carrying its secret.
 */
package meldetec.paragon.plugin.auth.domain

sealed class SignInType {
    object Biometric : SignInType()
    class Pin(val secret: String) : SignInType()
}
