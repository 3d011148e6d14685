/*
 * Builds a Koin module for the auth plugin: use cases and the biometric API are created fresh on
 * each request, while the session repository and, when enabled, the HOTP spec repository are
 * shared singletons.
 */
package meldetec.paragon.plugin.auth

import meldetec.acuity.mobile.security.networking.SessionRepository
import meldetec.paragon.plugin.auth.data.network.api.BiometricApi
import meldetec.paragon.plugin.auth.data.network.api.BiometricApiImpl
import meldetec.paragon.plugin.auth.data.repository.HotpSpecRepository
import meldetec.paragon.plugin.auth.data.repository.SessionRepositoryImpl
import meldetec.paragon.plugin.auth.domain.usecase.BiometricEnrolmentUseCase
import meldetec.paragon.plugin.auth.domain.usecase.HasBiometricsChangedUseCase
import meldetec.paragon.plugin.auth.domain.usecase.HasBiometricsUseCase
import meldetec.paragon.plugin.auth.domain.usecase.SignInUseCase
import java.io.File
import org.koin.dsl.module

fun authModule(networkConfig: NetworkConfig, hotpFile: File, canUseHOTPSpecRepository: Boolean) = module {

    // getOrNull lets the second dependency be absent, so Koin passes null instead of failing
    // resolution.
    factory { SignInUseCase(get(), getOrNull()) }

    factory<BiometricApi> {
        BiometricApiImpl(networkConfig, get(), get(), get())
    }

    factory<BiometricEnrolmentUseCase> {
        BiometricEnrolmentUseCase(get(), get(), get(), get(), get())
    }

    factory { HasBiometricsChangedUseCase(get()) }

    single<SessionRepository> { SessionRepositoryImpl() }

    // When the flag is false, no HotpSpecRepository definition is registered, so a plain get() for
    // it cannot resolve.
    if (canUseHOTPSpecRepository) {
        single { HotpSpecRepository(get(),hotpFile, get()) }
    }
    factory { HasBiometricsUseCase(get()) }

}
