/*
 * Checks GetLocationPriorityUseCaseImpl, HasRelevantPermissionsUseCase and CallUtil against
 * Robolectric's permission and audio shadows. The location priority rises with the permissions
 * granted: none gives PASSIVE, coarse gives BALANCED_POWER_ACCURACY, and fine as well gives
 * HIGH_ACCURACY. The relevant-permissions check turns true once coarse location is granted. The
 * call status follows the AudioManager mode: MODE_IN_CALL is reported as MNO and
 * MODE_IN_COMMUNICATION as VOIP.
 */
package meldetec.acuity.mobile.device

import android.Manifest
import android.app.Application
import android.media.AudioManager
import com.google.android.gms.location.Priority
import meldetec.acuity.mobile.device.helpers.CallUtil
import meldetec.acuity.mobile.device.permissions.domain.usecase.HasRelevantPermissionsUseCase
import meldetec.acuity.mobile.security.device.CallTypes
import meldetec.acuity.mobile.service.location.domain.usecases.GetLocationPriorityUseCaseImpl
import org.junit.Assert.assertEquals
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
class DeviceHelpersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The set of permissions passed to the relevant-permissions check.
     */
    private val location = setOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Test
    fun locationPriorityAndPermissionsFollowTheGrantedLocationPermissions() {
        val priority = GetLocationPriorityUseCaseImpl()
        val hasRelevant = HasRelevantPermissionsUseCase()
        assertEquals(Priority.PRIORITY_PASSIVE, priority(app))
        assertFalse(hasRelevant(app, location))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(Priority.PRIORITY_BALANCED_POWER_ACCURACY, priority(app))
        assertTrue(hasRelevant(app, location))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(Priority.PRIORITY_HIGH_ACCURACY, priority(app))
    }

    @Test
    fun callStatusComesFromTheAudioMode() {
        val audio = app.getSystemService(AudioManager::class.java)
        // In the default audio mode no call is active.
        assertFalse(CallUtil.isCallActive(app))

        audio.mode = AudioManager.MODE_IN_CALL
        assertEquals(listOf(CallTypes.MNO), CallUtil.getCallStatus(app).callTypes)

        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        // Both in-call modes count as an active call; only the reported call type differs.
        assertTrue(CallUtil.isCallActive(app))
        assertEquals(listOf(CallTypes.VOIP), CallUtil.getCallStatus(app).callTypes)
    }
}
