/*
 * Application entry point that, at process start, forces light mode, initialises the Container
 * security assets, starts Koin with every feature module, and then runs each AppInitialiser that
 * Koin holds. The lazy module properties read string resources and filesDir, so they are first
 * evaluated inside onCreate, after super.onCreate. The Container keystore wrapper is fetched
 * before Koin starts because cryptoModule receives it and authModule receives whether it exists.
 * Initialisers come from Koin, so they can only run after startKoin.
 */
package meldetec.acuity.mobile

import android.app.Application
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.drawable.IconCompat
import meldetec.acuity.cordova.plugins.broadcaster.broadcasterModule
import meldetec.acuity.cordova.plugins.quickactions.QuickActionsConfig
import meldetec.acuity.cordova.plugins.quickactions.quickActionsModule
import meldetec.acuity.mobile.device.binding.deviceBindingModule
import meldetec.acuity.mobile.device.binding.domain.repository.KeyConfig
import meldetec.acuity.mobile.device.deviceModule
import meldetec.acuity.mobile.fensatia.plugin.AuditNetworkConfig
import meldetec.acuity.mobile.fensatia.plugin.auditModule
import meldetec.acuity.mobile.plugins.telemetry.core.NetworkConfig
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryConfig
import meldetec.acuity.mobile.plugins.telemetry.core.telemetryModule
import meldetec.acuity.mobile.push.pushModule
import meldetec.acuity.mobile.security.biometric.biometricModule
import meldetec.acuity.mobile.security.crypto.cryptoModule
import meldetec.acuity.mobile.security.networking.networkingModule
import meldetec.acuity.mobile.security.storage.storageModule
import meldetec.acuity.mobile.security.utils.keystoreUtilsModule
import meldetec.acuity.mobile.threats.threatModule
import meldetec.paragon.plugin.auth.NetworkConfig as AuthNetworkConfig
import meldetec.paragon.plugin.auth.authModule
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import com.soldato.container.Container
import com.soldato.container.Security.Strings
import java.io.File
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

class MainApplication : Application() {

    /**
     * Resolved through getKoin, so the first access must come after startKoin has run; onCreate
     * touches it only as its last step.
     */
    private val initialisers: List<AppInitialiser> by lazy {
        getKoin().getAll<AppInitialiser>()
    }

    private val quickActionsModule: Module by lazy {
        val base = uriFor(getString(R.string.digital_deep_link_hostname))
        val icon = IconCompat.createWithResource(this, R.drawable.baseline_circle_24)
        quickActionsModule(QuickActionsConfig(base, icon))
    }

    /**
     * Yields a list of modules, which is spread into the modules call in onCreate.
     */
    private val telemetryModule: List<Module> by lazy {
        val config = NetworkConfig(uriFor(getString(R.string.server_host)))
        val cacheFile = File(filesDir, Strings.TELEMETRY_CACHE_FILE_NAME)
        telemetryModule(TelemetryConfig(config, cacheFile))
    }

    /**
     * The key pair and server public key files live under filesDir; the service public key is
     * passed as a base64 constant.
     */
    private val deviceBindingModule: Module by lazy {
        val keyPairFile = File(filesDir, Strings.DEVICE_EC_KEY_PAIR_FILE_NAME)
        val serverPublicKeyFile = File(filesDir, Strings.DEVICE_SERVER_EC_PUBLIC_KEY_FILE_NAME)
        val deviceServicePublicKeyBase64 = Strings.DEVICE_SERVICE_EC_PUBLIC_KEY
        deviceBindingModule(KeyConfig(keyPairFile, serverPublicKeyFile, deviceServicePublicKeyBase64))
    }

    private val networkModule by lazy {
        val config = uriFor(getString(R.string.server_host))
        networkingModule(config)
    }

    /**
     * filesDir's parent is the app data directory, so this points at the shared_prefs directory
     * beside filesDir.
     */
    private val storageModule: Module by lazy {
        val config = "${filesDir.parent}/shared_prefs"
        storageModule(config)
    }

    /**
     * Not lazy, so each call builds a new module. The flag is true only when the biometric
     * keystore wrapper was obtained.
     */
    private fun authModule(canUseHOTPSpecRepository: Boolean): Module = let {
        val config = AuthNetworkConfig(uriFor(getString(R.string.server_host)))
        val hotpFile = File(filesDir, Strings.HOTP_FILE_NAME)
        authModule(config, hotpFile, canUseHOTPSpecRepository)
    }

    /**
     * Recomputed on each read. Any status other than SUCCESS counts as unavailable.
     */
    private val isHmsAvailable: Boolean
        get() {
            val availabilityStatus = HuaweiApiAvailability.getInstance()
                .isHuaweiMobileServicesAvailable(this)
            return availabilityStatus == ConnectionResult.SUCCESS
        }

    /**
     * Devices without usable Huawei services get the Google plugin module.
     */
    private val platformSpecificModules
        get() = when {
            isHmsAvailable -> huaweiPluginsModule
            else -> googlePluginsModule
        }

    /**
     * The default night mode is set before super.onCreate, so the setting is in place from the
     * start.
     */
    override fun onCreate() {
        // Force the app to run in light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate()

        /* start container */
        Container.getInstance().initializeSecurityAssets(true)

        // Retrieve a wrapper for the Container Keystore that requires biometric auth;
        // null when it cannot be obtained.
        val keystoreWithAuthBiometricsOnlyWrapper = runCatching {
            // runCatching turns any exception into null. Null then reaches cryptoModule, and
            // authModule receives false.
            Container.getInstance().getKeystoreWithAuthBiometricOnlyWrapper(true)
        }.getOrNull()

        /* end container */

        startKoin {
            androidContext(this@MainApplication)
            // startKoin receives these modules as one list. Only a single platform module, Huawei
            // or Google, is included.
            modules(
                appModule,
                cryptoModule(keystoreWithAuthBiometricsOnlyWrapper),
                deviceModule,
                networkModule,
                quickActionsModule,
                storageModule,
                *telemetryModule.toTypedArray(),
                deviceBindingModule,
                broadcasterModule,
                pushModule,
                biometricModule,
                authModule(keystoreWithAuthBiometricsOnlyWrapper != null),
                threatModule,
                platformSpecificModules,
                keystoreUtilsModule,
                auditModule(AuditNetworkConfig(uriFor(getString(R.string.server_host))))
            )
        }

        // Each initialiser receives the application after all modules are registered.
        initialisers.forEach { it.initialise(this) }
    }

    companion object {
        private fun uriFor(url: String): Uri = Uri.parse("https://$url")
    }
}
