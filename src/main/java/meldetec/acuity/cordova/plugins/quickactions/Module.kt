/*
 * Wraps a supplied QuickActionsConfig in a Koin module as a singleton.
 */
package meldetec.acuity.cordova.plugins.quickactions

import org.koin.dsl.module

fun quickActionsModule(
    config: QuickActionsConfig
) = module {
    single {
        config
    }
}
