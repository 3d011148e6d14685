/*
 * Boots the real MainApplication and MainActivity under Robolectric and checks that every Koin
 * binding resolves. This covers the activity's lazy properties, those of six bridge plugins found
 * by their registered names, and every definition in Koin's instance registry. The test first
 * makes the device report a secure lock screen, biometric authentication and the USE_BIOMETRIC
 * permission. It then stops the Koin started by the first app start and runs onCreate again, so
 * the modules load under those conditions. installWebView reports a WebView package before each
 * test, and tearDown stops Koin.
 */
package meldetec.acuity.mobile

import android.Manifest
import android.app.KeyguardManager
import android.content.pm.PackageInfo
import android.hardware.biometrics.BiometricManager
import androidx.lifecycle.Lifecycle
import meldetec.acuity.mobile.fensatia.plugin.TransaktPlugin
import meldetec.acuity.mobile.plugins.installation.AppInstallationPlugin
import meldetec.acuity.mobile.plugins.pushService.PushServicePlugin
import meldetec.acuity.mobile.plugins.telemetry.TelemetryPlugin
import meldetec.acuity.mobile.security.networking.MeldetecCapacitorHttp
import meldetec.paragon.plugin.auth.AuthPlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Before
    fun installWebView() {
        // Gives the device a WebView package with version 124.0.6367.0 before each test.
        ShadowWebView.setCurrentWebViewPackage(
            PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "124.0.6367.0" }
        )
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun appStartsAndEveryPluginAndKoinDefinitionResolves() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        // Robolectric's device has no screen lock and no fingerprint, so the biometric keystore (and the auth
        // bindings that need it) is missing: start again as on a device with both.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        // startKoin throws while Koin is still running, so the Koin from the first start must be
        // stopped before onCreate builds it again.
        stopKoin()
        app.onCreate()
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)

        resolveInjected(activity, MainActivity::class.java)
        mapOf(
            "transaktPlugin" to TransaktPlugin::class.java,
            "CapacitorHttp" to MeldetecCapacitorHttp::class.java,
            "TelemetryPlugin" to TelemetryPlugin::class.java,
            "Auth" to AuthPlugin::class.java,
            "AppInstallation" to AppInstallationPlugin::class.java,
            "PushService" to PushServicePlugin::class.java,
        ).forEach { (name, type) ->
            val plugin = activity.bridge.getPlugin(name).instance
            // The name is the assertion message, so a failure shows which plugin had the wrong
            // type.
            assertTrue(name, type.isInstance(plugin))
            resolveInjected(plugin, type)
        }
        // and every definition the loaded modules hold (push, audit, platform plugins, ...) can be built
        val koin = GlobalContext.get()
        // The instance registry is internal Koin API. One definition can be registered under
        // several keys, so definitions are deduplicated before each is built once by its primary
        // type and qualifier.
        @OptIn(KoinInternalApi::class)
        koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct().forEach {
            koin.get<Any>(it.primaryType, it.qualifier)
        }
    }

    /** Reads every `by inject()` (and other lazy) property of [owner], which resolves its Koin bindings. */
    private fun resolveInjected(owner: Any, type: Class<*>) =
        type.declaredFields.filter { Lazy::class.java.isAssignableFrom(it.type) }.forEach {
            // Private fields need this to be read. Reading value resolves the binding and throws
            // if it cannot be built. Only fields declared on the given type are checked, not those
            // of its superclasses.
            it.isAccessible = true
            (it.get(owner) as Lazy<*>).value
        }
}
