/*
 * Hosts the Capacitor bridge and wires native services around its web view. onCreate registers the
 * plugins and extra Koin modules before super.onCreate. It then handles a launch deep link, asks
 * for notification permission and registers two local broadcast receivers. It also installs a
 * request-logging web view client, attaches the push lifecycle observer and relays ITA events to
 * the page as a window JS event. onDestroy undoes the receiver and observer registrations.
 * onNewIntent and onResume handle later deep links and the WebView version check.
 */
package meldetec.acuity.mobile

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.webkit.WebViewCompat
import meldetec.acuity.cordova.plugins.broadcaster.CDVBroadcastReceiver
import meldetec.acuity.cordova.plugins.broadcaster.NativeErrorBroadcastReceiver
import meldetec.acuity.mobile.appwebview.helper.WebviewUpdateHelper
import meldetec.acuity.mobile.appwebview.view.WebviewUpdateActivity
import meldetec.acuity.mobile.appwebview.view.WebviewUpdateInitialActivity
import meldetec.acuity.mobile.fensatia.plugin.TransaktPlugin
import meldetec.acuity.mobile.ita.ItaEvent
import meldetec.acuity.mobile.plugins.installation.AppInstallationPlugin
import meldetec.acuity.mobile.plugins.pushService.PushServicePlugin
import meldetec.acuity.mobile.plugins.telemetry.TelemetryPlugin
import meldetec.acuity.mobile.security.networking.MeldetecCapacitorHttp
import meldetec.acuity.mobile.security.networking.networkingMonitorModule
import meldetec.acuity.mobile.service.instana.InstanaService
import meldetec.acuity.mobile.service.instana.model.WebViewResource
import meldetec.acuity.mobile.service.location.domain.usecases.locationModule
import meldetec.paragon.plugin.auth.AuthPlugin
import com.getcapacitor.BridgeActivity
import com.getcapacitor.BridgeWebViewClient
import com.huawei.hms.api.HuaweiApiAvailability
import java.util.UUID
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.context.loadKoinModules

class MainActivity : BridgeActivity(), LifecycleObserver {
    private val deepLinkHandler: DeepLinkHandler by inject()
    private val instanaService: InstanaService by inject()
    /**
     * Resolved on first use inside onCreate, when the activity already has a usable context.
     */
    private val broadcastManager by lazy { LocalBroadcastManager.getInstance(this@MainActivity) }
    /**
     * The same receiver instances must be passed to both registerReceiver in onCreate and
     * unregisterReceiver in onDestroy.
     */
    private val cdvBroadcastReceiver = CDVBroadcastReceiver(this)
    private val nativeErrorBroadcastReceiver = NativeErrorBroadcastReceiver()
    private val itaEvent: ItaEvent by inject()
    private val pushMessageLifecycleObserver: AppLifecycleObserver by inject()


    /**
     * True only when the availability check returns exactly 0; any other result counts as
     * unavailable.
     */
    private fun isHmsAvailable() =
        HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0

    private fun loadAdditionalKoinModules() {
        // A failure here is only logged, so the activity keeps starting without the location and
        // networking-monitor modules.
        val options: Result<Unit> = runCatching {
            loadKoinModules(
                listOf(
                    locationModule(isHmsAvailable(), this),
                    networkingMonitorModule(this)
                )
            )
        }

        if (options.isFailure) {
            Log.e(
                MainActivity::class.java.simpleName,
                "Unable to load additional koin modules"
            )
        }
    }
    private fun setupInterceptorForViewTransitions() {
        // Subclasses BridgeWebViewClient so the bridge's own request handling still runs for every
        // request.
        bridge.webView.webViewClient = object : BridgeWebViewClient(bridge) {
            override fun shouldInterceptRequest(
                view: WebView?, request: WebResourceRequest?
            ): WebResourceResponse? {
                // The bridge's response is computed first and returned unchanged; logging never
                // alters what the web view loads.
                val res = super.shouldInterceptRequest(view, request)

                // A path such as "/app/main/home" is logged, and "/assets/logo.png" is not; a null
                // request, URL or path yields false.
                if (request?.url?.path?.let {
                        it.contains("/main/") || it.contains("/features/")
                    } == true) {
                    val resource = WebViewResource(request, res)

                    instanaService.logInteraction(resource)
                }

                return res
            }
        }
    }

    private fun showForceUpdateIfRequired() {
        when {
            // Either flag skips the version check entirely.
            WebviewUpdateHelper.neverShowUpdateScreen -> return
            intent.extras?.getBoolean("SKIP_WEBVIEW_CHECK") == true -> return
        }

        val webViewPackage = WebViewCompat.getCurrentWebViewPackage(this)
        // A versionName of "70.0.3538" splits to ["70","0","3538"], so the major part is 70. When
        // no WebView package or versionName is found, version is null and no screen is shown.
        val version = webViewPackage?.versionName?.split(".")

        // With the minimum of 71, a major version of 70 opens an update screen and 71 does not.
        if (version != null && (version.isEmpty() || version[0].toInt() < MINIMUM_WEBVIEW_VERSION)) {
            // The initial screen is shown until the helper records that it was viewed; after that,
            // the regular update screen is used.
            if (WebviewUpdateHelper.initialUpdateScreenViewed) {
                startActivity(Intent(this, WebviewUpdateActivity::class.java))
            } else {
                startActivity(Intent(this, WebviewUpdateInitialActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Plugins and Koin modules are set up before super.onCreate, because the bridge is created
        // there and uses them.
        registerPlugins(
            listOf(
                TransaktPlugin::class.java,
                MeldetecCapacitorHttp::class.java,
                TelemetryPlugin::class.java,
                AuthPlugin::class.java,
                AppInstallationPlugin::class.java,
                PushServicePlugin::class.java
            )
        )
        loadAdditionalKoinModules()

        super.onCreate(savedInstanceState)

        intent.data?.let { deepLinkHandler.handleDeepLink(it) }

        //Ask for the notification permission above API level 32
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE_PERMISSIONS
            )
        }

        // Both receivers stay registered until onDestroy.
        with(broadcastManager) {
            registerReceiver(cdvBroadcastReceiver, CDVBroadcastReceiver.getIntentFilter())
            registerReceiver(nativeErrorBroadcastReceiver, NativeErrorBroadcastReceiver.intentFilter)
        }

        setupInterceptorForViewTransitions()

        lifecycle.addObserver(pushMessageLifecycleObserver)

        // When there are no extras, the string is null and equals returns false, so no ITA update
        // happens.
        if (intent.extras?.getString("notificationType")
                .equals("ITA", ignoreCase = true)
        ) {
            itaEvent.update(UUID.randomUUID().toString())
        }
        // The collection lives as long as the activity's lifecycle scope, and each value emitted
        // by the ITA flow fires one PENDING_EXTERNAL_ITA event.
        lifecycleScope.launch {
            itaEvent.ita.collect {bridge.triggerWindowJSEvent("PENDING_EXTERNAL_ITA")  }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        with(broadcastManager) {
            unregisterReceiver(cdvBroadcastReceiver)
            unregisterReceiver(nativeErrorBroadcastReceiver)
        }
        deepLinkHandler.cleanUpDeeplinks()

        lifecycle.removeObserver(pushMessageLifecycleObserver)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        if (uri != null) {
            deepLinkHandler.handleDeepLink(uri)

        }
        // Stores the new intent so that the extras read later in onResume come from it and not
        // from the launch intent.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The WebView version check only runs on devices without Huawei Mobile Services.
        if (!isHmsAvailable()) {
            showForceUpdateIfRequired()
        }
        // Deep-link cleanup only happens once the first app session has started and a deep link is
        // still pending.
        if (pushMessageLifecycleObserver.initialAppSessionStarted && deepLinkHandler.hasDeeplink()){
            deepLinkHandler.cleanUpDeeplinksIfNeeded(intent.extras)
        }
    }

    companion object {
        private const val REQUEST_CODE_PERMISSIONS = 0
        /**
         * This is compared with the major part of the WebView versionName only.
         */
        private const val MINIMUM_WEBVIEW_VERSION = 71
    }

}
