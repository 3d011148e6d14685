/*
 * Sign-in variants; both PIN kinds carry a secret, biometric none.
 */
package meldetec.paragon.plugin.auth.domain.usecase

sealed class SignInType {
    class Pin(val secret: String) : SignInType()
    class BusinessBankPin(val secret: String) : SignInType()
    object Biometric : SignInType()
}
