/*
 * Koin module that builds a new AddAuditEntryUsecase on every resolution, using the supplied
 * network config.
 */
package meldetec.acuity.mobile.fensatia.plugin

import org.koin.dsl.module

fun auditModule(
  networkConfig: AuditNetworkConfig,
) = module {
  factory {
    AddAuditEntryUsecase(networkConfig, get(), get(), get(), get())
  }
}
