/*
 * Declares a Koin module in which every binding is a factory, so each injection builds a new
 * instance. CryptoInteractor receives a Crypto resolved from this same graph.
 */
package meldetec.acuity.mobile.security.crypto

import com.soldato.container.Container
import com.soldato.container.Storage.Keystore.KeystoreWithAuthWrapper
import org.koin.dsl.module

fun cryptoModule(keystoreWithAuthWrapper: KeystoreWithAuthWrapper?) = module {
    factory<Crypto>{
        // The Container singleton is queried on each resolution, not when the module is built.
        val cryptoWrapper = Container.getInstance().getCryptoWrapper()
        val otpWrapper = Container.getInstance().getOTPWrapper()
        DefaultCrypto(cryptoWrapper = cryptoWrapper, otpWrapper = otpWrapper)
    }

    factory<CryptoInteractor> {
        CryptoInteractorImpl(
            keyRepository = get(),
            crypto = get()
        )
    }

    // Only provide the biometric auth interactor when a keystore wrapper is supplied
    keystoreWithAuthWrapper?.let { wrapper ->
        factory<KeyStoreWithAuthInteractor> {
            // The wrapper passed to cryptoModule is shared by every instance this factory creates.
            KeyStoreWithBiometricAuthInteractorImpl(wrapper)
        }
    }
}
