package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

/**
 * Data class that holds information about the screen
 *
 * @property width: String, The width of the screen
 * @property height: String, The height of the screen
 * @property orientation: String, The orientation of the screen
 */
@Keep
data class Screen(
    val width: String,
    val height: String,
    val orientation: String
)
