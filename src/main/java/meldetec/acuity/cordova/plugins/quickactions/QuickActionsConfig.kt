/*
 * Values shared by every shortcut: the base URI and the icon.
 */
package meldetec.acuity.cordova.plugins.quickactions

import android.net.Uri

import androidx.core.graphics.drawable.IconCompat

data class QuickActionsConfig(
    val baseUri: Uri,
    val defaultIcon: IconCompat
)
