package meldetec.acuity.mobile.security.biometric

import com.soldato.container.Container
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Koin factory: each BiometricClient lookup builds a new DefaultBiometricClient from the
 * container's biometricUtils and the Android Context.
 */
val biometricModule = module {
    factory<BiometricClient>{
        DefaultBiometricClient(
            biometricUtils = Container.getInstance().biometricUtils,
            context = androidContext()
        )
    }
}
