/*
 * Checks hasRelevantPermissions with the plain framework Application in place of the app's own.
 */
package meldetec.acuity.mobile.plugins.telemetry

import android.Manifest
import android.app.Application
import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import meldetec.acuity.mobile.plugins.telemetry.helpers.hasRelevantPermissions
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionsHelperTest {

    @Test
    fun onlyDeniedRequiredPermissionsBlockAProvider() {
        val app = RuntimeEnvironment.getApplication()
        val fine = TelemetryPermission(Manifest.permission.ACCESS_FINE_LOCATION, required = true)
        val phone = TelemetryPermission(Manifest.permission.READ_PHONE_STATE, required = false)

        // Nothing is granted yet: the required fine-location permission fails the set, while the
        // optional phone-state permission alone passes.
        assertFalse(hasRelevantPermissions(app, setOf(fine, phone)))
        assertTrue(hasRelevantPermissions(app, setOf(phone)))

        // Granting only fine location is enough, since the denied phone-state permission is not
        // required.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(hasRelevantPermissions(app, setOf(fine, phone)))
    }
}
