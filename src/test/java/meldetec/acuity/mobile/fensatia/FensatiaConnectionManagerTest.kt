/*
 * Uses the main looper's fake clock to time the SDK connection. A focus gain before the minute is
 * up cancels the pending disconnect. The disconnect happens only after a full 60 seconds without
 * focus, shown as connected at 59 seconds and disconnected at 60.
 */
package meldetec.acuity.mobile.fensatia

import meldetec.acuity.mobile.main.MainApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The legacy Java application: the SDK connects on focus and drops the connection a minute after focus is lost. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class FensatiaConnectionManagerTest {

    @Test
    fun focusConnectsAndAMinuteInTheBackgroundDisconnects() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Runs the work posted during app start before the SDK is read.
        ShadowLooper.idleMainLooper()
        val sdk = app.transaktSDKManager.transaktSDK
        // Starts from a disconnected SDK so that the connect on focus is seen.
        sdk.disconnect()
        app.appStatusCurrent = MainApplication.APP_STATUS_STARTED_FOCUS_GAINED

        app.focusManager.notifyFocusGainedListeners()
        ShadowLooper.idleMainLooper()
        assertTrue(sdk.isConnected)

        app.focusManager.notifyFocusLostListeners()
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        app.focusManager.notifyFocusGainedListeners()
        // Regaining focus 30 seconds after losing it cancels the drop: 60 more seconds, 90 after
        // the loss, still leave the SDK connected.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertTrue(sdk.isConnected)

        app.focusManager.notifyFocusLostListeners()
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS)
        assertTrue(sdk.isConnected)
        // 59 seconds plus this one make exactly the 60 seconds after which the connection drops.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(sdk.isConnected)
    }
}
