package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

/**
 * Data class that holds the information for permissions for the current device.
 *
 * @property  camera: Boolean Whether the camera permission is enabled or not
 * @property  writeStorage: Boolean Whether the write storage permission is enabled or not
 * @property  notification: Boolean Whether the notification permission is enabled or not
 * @property  location: Boolean Whether location permissions are enabled or not
 *
 */
@Keep
data class Permissions(
    val camera: Boolean,
    val writeStorage: Boolean,
    val notification: Boolean,
    val location: Boolean
)
