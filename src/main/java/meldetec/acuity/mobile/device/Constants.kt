/*
 * Holds shared string values, a settable user-agent holder and a wrapper that builds permission
 * error messages.
 */
package meldetec.acuity.mobile.device

internal object Constants {
    object CapacitorInfo {
        var userAgent: String? = null
    }

    class PermissionError(error: String) {
        /**
         * For example, "CAMERA" gives "Missing permission CAMERA".
         */
        val message: String = "Missing permission $error"
    }

    const val TRUE = "true"
    const val FALSE = "false"
    const val UNKNOWN = "unknown"
    const val INSUFFICIENT_API_LEVEL = "Not available for this android version"
}
