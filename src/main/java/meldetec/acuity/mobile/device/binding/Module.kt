/*
 * Registers Koin factories for device binding: the key and app repositories, a crypto interactor,
 * a device service API and the app-installation use case that consumes them. Each get() is
 * resolved by type from the Koin container when a factory runs.
 */
package meldetec.acuity.mobile.device.binding

import meldetec.acuity.mobile.device.binding.data.api.DeviceServiceApiImpl
import meldetec.acuity.mobile.device.binding.data.repository.AppRepositoryImpl
import meldetec.acuity.mobile.device.binding.data.repository.KeyRepositoryImpl
import meldetec.acuity.mobile.device.binding.domain.api.DeviceServiceApi
import meldetec.acuity.mobile.device.binding.domain.repository.KeyConfig
import meldetec.acuity.mobile.device.binding.domain.repository.KeyRepository
import meldetec.acuity.mobile.device.binding.domain.usecase.AppInstallationUseCase
import meldetec.acuity.mobile.security.crypto.CryptoInteractor
import meldetec.acuity.mobile.security.crypto.CryptoInteractorImpl
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import org.koin.dsl.module

/**
 * The keyConfig argument is captured by this closure, so every KeyRepositoryImpl built here shares
 * that one instance.
 */
fun deviceBindingModule(keyConfig: KeyConfig) = module {
    // Provide KeyRepositoryImpl
    factory<KeyRepository> {
        KeyRepositoryImpl(
            crypto = get(),  // Injects Crypto
            secureFileStorage = get(),  // Injects SecureFileStorage
            keyConfig = keyConfig  // Injects the KeyConfig instance
        )
    }

    // Provide AppRepositoryImpl
    factory<AppRepository> {
        AppRepositoryImpl(secureDataStorage = get())  // Injects SecureDataStorage
    }

    // Provide CryptoInteractorImpl
    factory<CryptoInteractor> {
        // Because KeyRepository is a factory, this interactor gets its own new KeyRepositoryImpl,
        // separate from the one handed to the use case.
        CryptoInteractorImpl(
            keyRepository = get(),  // Injects KeyRepository
            crypto = get()  // Injects Crypto
        )
    }

    // Provide DeviceServiceApiImpl
    factory<DeviceServiceApi> {
        DeviceServiceApiImpl(networkClient = get())  // Injects NetworkClient
    }

    // Provide AppInstallationUseCase
    factory<AppInstallationUseCase> {
        // Declaration order does not matter: these get() calls resolve lazily when the use case is
        // requested, and a type with no definition fails only then.
        AppInstallationUseCase(
            cryptoInteractor = get(),  // Injects CryptoInteractor
            keyRepository = get(),  // Injects KeyRepository
            appRepository = get(),  // Injects AppRepository
            deviceServiceApi = get(),  // Injects DeviceServiceApi
            deviceInfo = get(),  // Injects Device
            secureDataStorage = get(),  // Injects SecureDataStorage
            keystoreUtils = get(), // Injects KeystoreUtilsWrapper
        )
    }
}
