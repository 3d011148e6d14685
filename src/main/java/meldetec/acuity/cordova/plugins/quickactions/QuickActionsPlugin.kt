/*
 * Exposes a Cordova action that replaces the app's dynamic launcher shortcuts with a list supplied
 * from JavaScript. Each entry becomes a shortcut that opens the Cordova activity with ACTION_VIEW,
 * using the base URI with its path set to the route. The config is injected lazily from Koin, so
 * it must be registered before the first add.
 */
package meldetec.acuity.cordova.plugins.quickactions

import android.content.Intent

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.koin.java.KoinJavaComponent

class QuickActionsPlugin : CordovaPlugin() {
    private val config by KoinJavaComponent.inject<QuickActionsConfig>(QuickActionsConfig::class.java)
    private val gson = Gson()

    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        val handled = when(action) {
            "addQuickActions" -> {
                val actions :Array<QuickAction> = gson.fromJson(
                    args.getJSONArray(0).toString(),
                    object : TypeToken<Array<QuickAction>>() {}.type
                )
                addQuickActions(actions)
                callbackContext.success()
                true
            }
            else -> {
                // Any other action name returns false, which Cordova reports as an invalid action.
                false
            }
        }
        return handled
    }

    private fun addQuickActions(actions: Array<QuickAction>) {
        // Removing first makes each call a full replacement, so an empty array clears every
        // dynamic shortcut.
        ShortcutManagerCompat.removeAllDynamicShortcuts(cordova.context)
        ShortcutManagerCompat.addDynamicShortcuts(cordova.context, actions.map { action ->
            val uri = config.baseUri.buildUpon().encodedPath(action.route).build()
            // The route doubles as the shortcut ID, so two actions with equal routes share one ID.
            ShortcutInfoCompat.Builder(cordova.context, action.route)
            .setShortLabel(action.shortLabel)
            .setLongLabel(action.longLabel)
            .setIcon(config.defaultIcon)
            .setIntent(
                Intent(cordova.context, cordova.activity::class.java)
                    .setAction(Intent.ACTION_VIEW)
                    .setData(uri)
            )
            .build()
        })
    }
}
