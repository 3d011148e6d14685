/*
 * Koin module wiring app dependencies: DeepLinkHandler and ConnectivityUseCase are built fresh on
 * each request, while the Instana initialiser, InstanaService and AppLifecycleObserver are single
 * shared instances.
 */
package meldetec.acuity.mobile

import meldetec.acuity.mobile.domain.ConnectivityUseCase
import meldetec.acuity.mobile.domain.ConnectivityUseCaseImpl
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import meldetec.acuity.mobile.service.instana.InstanaAppInitialiser
import meldetec.acuity.mobile.service.instana.InstanaService
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val appModule = module {
    factory {
        DeepLinkHandler(get<SecureDataStorage>())
    }

    factory<ConnectivityUseCase> { ConnectivityUseCaseImpl(androidContext()) }

    // Also bound as AppInitialiser, so code asking for that interface receives this instance.
    single { InstanaAppInitialiser(get()) } bind AppInitialiser::class
    singleOf(::InstanaService)
    single {
        AppLifecycleObserver()
    }
}
