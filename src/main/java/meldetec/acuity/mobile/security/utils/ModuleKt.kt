@file:JvmName("ModuleKt")

package meldetec.acuity.mobile.security.utils

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Koin module for the keystore utils wrapper.
 *
 * This module is responsible for providing the keystore utils wrapper implementation
 */
val keystoreUtilsModule = module {

    // factory gives a new wrapper per request; it holds only the Koin-supplied context.
    factory<KeystoreUtilsWrapper> {
        KeystoreUtilsWrapperImpl(context = androidContext())
    }
}
