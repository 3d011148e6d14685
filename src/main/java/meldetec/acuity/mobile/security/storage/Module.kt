/*
 * Builds the Koin module that wires the secure storage types, passing the given directory to the
 * data store so it can find its preferences file.
 */
package meldetec.acuity.mobile.security.storage

import meldetec.acuity.mobile.security.utils.KeystoreUtilsWrapper
import meldetec.acuity.mobile.security.utils.KeystoreUtilsWrapperImpl
import com.soldato.container.Container
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

fun storageModule(sharedPrefsDir: String) = module {

    // A single instance, so the constructor's key setup and any recovery run only once per
    // container.
    single<SecureDataStorage> {
        SecureDataStore(
            androidContext(),
            sharedPrefsDir
        )
    }

    // Container.getInstance() is evaluated on each resolution, since this is a factory.
    factory<SecureFileStorage> {
        SecureFileStore(Container.getInstance().secureFileWrapper)
    }

    factory<KeystoreUtilsWrapper> {
        KeystoreUtilsWrapperImpl(
            androidContext()
        )
    }

    // get() resolves the KeystoreUtilsWrapper factory above, so each resolution receives a fresh
    // wrapper.
    factory<BiometricKeyStoreUtils> {
        BiometricsKeyStoreUtilsImpl(
            keystoreUtilsWrapper = get()
        )
    }
}
