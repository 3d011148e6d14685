/*
 * Wires the networking layer into Koin. One module builds the shared HTTP client and its request
 * signer. The other builds the network monitor on an API that reuses that client, so both modules
 * must be loaded together.
 */
package meldetec.acuity.mobile.security.networking

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import meldetec.acuity.mobile.security.auth.RequestSigner
import meldetec.acuity.mobile.security.device.Wifi
import meldetec.acuity.mobile.security.crypto.CryptoInteractor
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

fun networkingModule(baseUri: Uri): Module =
  module {
    // Singleton client: the read timeout is raised to 60 seconds, and other timeouts keep OkHttp
    // defaults.
    single<NetworkClient> {
      DefaultNetworkClient(
        OkHttpClient.Builder()
          .readTimeout(60, TimeUnit.SECONDS)
          .build(),
        baseUri,
        requestSigner = get<RequestSigner>()
      )
    }

    // Koin resolves get() only when the client is first created, so declaring this after its
    // consumer is fine.
    single<RequestSigner> {
      RequestSignerImpl(get<CryptoInteractor>(), get<AppRepository>())
    }
  }

internal fun networkingMonitorModule(
  lifecycleOwner: LifecycleOwner,
): Module = module {
  // Gets a fresh MutableSharedFlow with default replay zero, plus the caller's lifecycle owner.
  single<NetworkMonitor> {
    NetworkMonitorImpl(
      context = androidContext(),
      networkInfoFlow = MutableSharedFlow<Wifi>(),
      networkMonitorApi = get<NetworkMonitorApi>(),
      lifecycleOwner = lifecycleOwner
    )
  }

  // Resolving fails unless networkingModule, which supplies NetworkClient, is also loaded.
  single<NetworkMonitorApi> {
    NetworkMonitorApiImpl(
      networkClient = get<NetworkClient>()
    )
  }
}
