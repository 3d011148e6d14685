/*
 * One shortcut's labels, plus a route used as its ID and path.
 */
package meldetec.acuity.cordova.plugins.quickactions

data class QuickAction(
    val shortLabel: String,
    val longLabel: String,
    val route: String
)
