/*
 * Contract for reading and saving a single AppInstallation; reading returns a Result that can
 * carry a failure, while storing reports nothing back.
 */
package meldetec.acuity.mobile.security.device.binding.domain.repository

import meldetec.acuity.mobile.security.device.binding.domain.entity.AppInstallation

interface AppRepository {
    fun getAppInstallation(): Result<AppInstallation>
    fun storeAppInstallation(appInstallation: AppInstallation)
    companion object {
        const val APP_INSTALLATION_KEY = "appInstallation"
    }
}
