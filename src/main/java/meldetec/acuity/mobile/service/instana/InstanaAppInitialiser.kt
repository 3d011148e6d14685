/*
 * Sets up Instana monitoring for the app. The config is built once when the class is constructed.
 * initialise then hands it to Instana.setup, and only after that sets the Play-services flag, the
 * user id and the global metadata on Instana. The user id comes from the repository's installation
 * record, and most metadata values come from android.os.Build.
 */
package meldetec.acuity.mobile.service.instana

import android.app.Application
import android.os.Build
import meldetec.acuity.mobile.AppInitialiser
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import com.huawei.hms.api.HuaweiApiAvailability
import com.instana.android.Instana
import com.instana.android.core.InstanaConfig
import com.instana.android.core.SuspendReportingType
import com.instana.android.instrumentation.HTTPCaptureConfig
import com.soldato.container.Security.Strings

/**
 * The Huawei availability checker defaults to the shared instance, so a caller only has to supply
 * the repository.
 */
class InstanaAppInitialiser(
    private val appRepository: AppRepository,
    private val huaweiAvailabilityApi: HuaweiApiAvailability = HuaweiApiAvailability.getInstance()
) : AppInitialiser {

    /**
     * The key and URL come from Strings. HTTP calls are captured automatically, and reporting is
     * suspended on cellular connections.
     */
    private val config = InstanaConfig(
        Strings.INSTANA_KEY,
        Strings.INSTANA_URL,
        HTTPCaptureConfig.AUTO,
        SuspendReportingType.CELLULAR_CONNECTION,
        collectionEnabled = true,
        enableCrashReporting = true
    )

    override fun initialise(app: Application) {
        Instana.setup(app, config)

        //check whether this device is missing google play services or not, set the result for instana to consume
        //(0 means huawei mobile services are available)
        Instana.googlePlayServicesMissing = huaweiAvailabilityApi.isHuaweiMobileServicesAvailable(app) == 0
        // getOrNull turns a failed lookup into null, so a missing installation or certId falls
        // back to "no_id_found" instead of throwing.
        val appInstallation = appRepository.getAppInstallation().getOrNull()

        //configure the user, by certid
        val user = appInstallation?.certId?.toString() ?: "no_id_found"
        Instana.userId = user

        //add global meta data across all traces, these include app version, device and OS info
        val meta = Instana.meta
        // Environment is always "RELEASE", and a null session id is stored as an empty string. For
        // example, SDK 34 on release 14 gives SystemVersion "(SDK: 34-14)".
        meta.putAll(
            mapOf(
                META_KEY_APP_VERSION to "3.1.12",
                META_KEY_APP_VERSION_CODE to "24090900",
                META_KEY_DEVICE_MODEL to Build.MODEL,
                META_KEY_DEVICE_NAME to Build.MANUFACTURER,
                META_KEY_ENVIRONMENT to "release".uppercase(),
                META_KEY_OS_PLATFORM to "google",
                META_KEY_SYSTEM_NAME to Build.VERSION.CODENAME,
                META_KEY_SYSTEM_VERSION to "(SDK: ${Build.VERSION.SDK_INT}-${Build.VERSION.RELEASE})",
                META_KEY_SESSION_ID to (Instana.sessionId ?: "")
            )
        )
    }

    /**
     * These strings are the metadata keys sent with traces, with "(BUILD_NUMBER)" kept as part of
     * the version-code key.
     */
    companion object {
        private const val META_KEY_APP_VERSION = "AppVersion"
        private const val META_KEY_OS_PLATFORM = "OsPlatform"
        private const val META_KEY_SYSTEM_NAME = "SystemName"
        private const val META_KEY_SYSTEM_VERSION = "SystemVersion"
        private const val META_KEY_DEVICE_MODEL = "DeviceModel"
        private const val META_KEY_DEVICE_NAME = "DeviceName"
        private const val META_KEY_ENVIRONMENT = "Environment"
        private const val META_KEY_APP_VERSION_CODE = "AppVersionCode (BUILD_NUMBER)"
        private const val META_KEY_SESSION_ID = "SessionID"
    }
}
