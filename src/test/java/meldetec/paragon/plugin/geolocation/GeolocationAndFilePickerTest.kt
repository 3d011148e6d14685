/*
 * Robolectric tests that drive two Capacitor plugins through MainActivity. Each call builds a
 * plugin message with AppHost.capacitor, sends it with AppHost.call, and reads the answer's data
 * or error object. The geolocation test changes permission state through the shadow application
 * and location through the DefaultLocationService that Koin holds, then checks the answers. The
 * file picker test answers each dialog and the content picker in a user callback, then checks the
 * picked url, the contents and the cancel message.
 */
package meldetec.paragon.plugin.geolocation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import meldetec.acuity.mobile.MainActivity
import meldetec.acuity.mobile.security.location.LocationInfo
import meldetec.acuity.mobile.security.location.LocationService
import meldetec.acuity.mobile.service.location.DefaultLocationService
import meldetec.acuity.mobile.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The Capacitor plugins that capacitor.plugins.json registers. */
@RunWith(RobolectricTestRunner::class)
class GeolocationAndFilePickerTest {
    /**
     * Stops the global Koin context after each test, so a location set on the service in one test
     * does not carry into the next.
     */
    @After fun tearDown() { stopKoin() }

    /**
     * Sends one Capacitor message with the id c-<method> and returns its answer; the !! makes a
     * missing answer fail the test.
     */
    private fun call(activity: MainActivity, plugin: String, method: String) =
        AppHost.call(activity, AppHost.capacitor("c-$method", plugin, method))!!

    @Test
    fun geolocationPermissionInfoAndSettings() {
        val activity = AppHost.start()
        // Before any grant, the permission state is prompt.
        assertEquals("prompt", call(activity, "GeolocationPlugin", "checkGeoPermission").getJSONObject("data").getString("location"))

        // Grants both fine and coarse location on the shadow application, which the plugin's next
        // permission check then sees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val granted = call(activity, "GeolocationPlugin", "checkGeoPermission").getJSONObject("data")
        assertEquals("granted", granted.getString("location"))
        assertEquals("PRIORITY_HIGH_ACCURACY", granted.getString("Priority"))
        assertEquals("granted", call(activity, "GeolocationPlugin", "requestGeoPermission").getJSONObject("data").getString("location"))

        // With no last known location set, requestGeoInfo answers with an error rather than data.
        assertEquals("No last known location", call(activity, "GeolocationPlugin", "requestGeoInfo").getJSONObject("error").getString("message"))
        // The cast fails unless Koin binds LocationService to DefaultLocationService;
        // requestGeoInfo reads the lastKnownLocation set on that instance.
        val service = KoinJavaComponent.get<LocationService>(LocationService::class.java) as DefaultLocationService
        service.lastKnownLocation = LocationInfo(-26.2041, 28.0473, 12f, 1753.0, 0.5f) // Johannesburg
        val info = call(activity, "GeolocationPlugin", "requestGeoInfo").getJSONObject("data")
        assertEquals(-26.2041, info.getDouble("latitude"), 0.0)
        assertEquals(1753.0, info.getDouble("altitude"), 0.0)
        // za is true for this point and false for the one below, so the flag follows the
        // coordinates.
        assertEquals(true, info.get("za"))
        service.lastKnownLocation = LocationInfo(-29.31, 27.48) // Maseru, Lesotho
        assertEquals(false, call(activity, "GeolocationPlugin", "requestGeoInfo").getJSONObject("data").get("za"))

        assertEquals("open", call(activity, "GeolocationPlugin", "openSettings").getJSONObject("data").getString("result"))
        // The shadow application records the started intent, which nextStartedActivity returns.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }

    @Test
    fun filePickerAsksToReadThenOpensThePickerAndAnswersWithTheFile() {
        val activity = AppHost.start()
        // the user answers the notification dialog MainActivity opens at start, so the plugin's own dialog reaches them
        AppHost.answerPermissionDialog(activity, grant = true)
        // A five-byte file in app storage, whose url and contents the checks below compare.
        val file = File(activity.filesDir, "statement.txt").apply { writeText("hello") }
        // the user grants reading and picks the file (or leaves the picker)
        fun pick(method: String, resultCode: Int, data: Intent?) = AppHost.call(activity, AppHost.capacitor("c-$method", "FilePickerPlugin", method), user = {
            AppHost.user(it)
            if (shadowOf(it).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_GET_CONTENT) {
                // Runs only when the next started activity is an ACTION_GET_CONTENT picker;
                // receiveResult hands resultCode and data back to the activity as the picker's
                // result.
                shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, resultCode, data)
            }
        })!!
        val uri = Uri.fromFile(file)
        // The url answered is the picked Uri as a string.
        assertEquals(uri.toString(), pick("pickFile", Activity.RESULT_OK, Intent().setData(uri)).getJSONObject("data").getString("url"))
        val base64 = pick("pickFileContents", Activity.RESULT_OK, Intent().setData(uri)).getJSONObject("data").getString("base64")
        assertEquals("hello", String(Base64.decode(base64, Base64.DEFAULT)))
        // Leaving the picker with RESULT_CANCELED and no data gives this error.
        assertEquals("User cancelled file picker.", pick("pickFile", Activity.RESULT_CANCELED, null).getJSONObject("error").getString("message"))
    }
}
