/*
 * Koin wiring for push. The Airship wrapper, PushService and NotificationHandler are factories, so
 * each lookup builds a new instance. The ITA event handler and PushNotificationHelper are
 * singletons shared by all callers.
 */
package meldetec.acuity.mobile.push

import meldetec.acuity.mobile.ita.ITAEventHandler
import meldetec.acuity.mobile.ita.ItaEvent
import meldetec.acuity.mobile.push.service.PushService
import meldetec.acuity.mobile.push.service.PushServiceImpl
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import meldetec.acuity.mobile.security.networking.NetworkClient
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val pushModule = module {

    factory<AirshipInterface> {
        AirshipImpl()
    }

    factory<PushService> {
        PushServiceImpl(
            get<NetworkClient>(),
            get<SecureDataStorage>()
        )
    }

    // Each handler receives its own new PushService from the factory above, and androidContext()
    // needs Koin started with an Android context.
    factory<NotificationHandler> {
        NotificationHandlerImpl(
            get<PushService>(),
            get<AppRepository>(),
            androidContext(),
        )
    }

    single<ItaEvent> { ITAEventHandler() }
    single { PushNotificationHelper(androidContext()) }
}
