/*
 * Saves one AppInstallation as Gson JSON under the "appInstallation" key of SecureDataStorage and
 * reads it back. Reading returns a Result: a missing or blank entry yields a NotFoundException
 * failure, and parse errors are captured by runCatching.
 */
package meldetec.acuity.mobile.device.binding.data.repository

import android.content.res.Resources
import android.util.Log
import meldetec.acuity.mobile.security.device.binding.domain.entity.AppInstallation
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import com.google.gson.Gson

internal class AppRepositoryImpl(private val secureDataStorage: SecureDataStorage) : AppRepository {

    private val gson = Gson()

    override fun getAppInstallation(): Result<AppInstallation> = runCatching {
        val appInstJson = secureDataStorage["appInstallation"]
        if (appInstJson.isNullOrBlank()) {
            // runCatching is inline, so this return leaves getAppInstallation itself with the
            // failure rather than only ending the lambda.
            return Result.failure(
                Resources.NotFoundException("[appInstallation] object not found in secure storage")
            )
        }
        gson.fromJson(appInstJson, AppInstallation::class.java)
    }

    override fun storeAppInstallation(appInstallation: AppInstallation) {
        runCatching {
            val appInstJson = gson.toJson(appInstallation)
            secureDataStorage.set("appInstallation", appInstJson)
        }.onFailure { Log.e("", "") }
    }
}
