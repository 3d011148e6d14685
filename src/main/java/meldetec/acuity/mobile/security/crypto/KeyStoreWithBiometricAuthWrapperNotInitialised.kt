package meldetec.acuity.mobile.security.crypto

/**
 * Thrown when the keystore is used before it has been initialised.
 */
class KeyStoreWithBiometricAuthWrapperNotInitialised: Throwable()
