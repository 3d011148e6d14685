package meldetec.acuity.mobile

import android.net.Uri
import android.os.Bundle
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * DeepLinkHandler is responsible for processing and managing deep links within the app.
 *
 * It supports handling deep links from various sources.
 */
class DeepLinkHandler(
    private val secureDataStorage: SecureDataStorage
) {
    private val gson = GsonBuilder()
        .disableHtmlEscaping()
        .create()

    /**
     * Checks if a deep link is already present in the stored data.
     */
    fun hasDeeplink() =
        secureDataStorage.get(KEY_DEEP_LINK) != null

    /**
     * Retrieves the payment deep link data from the provided URI and converts it to a JSON string.
     *
     * @param uri The URI containing the payment deep link information.
     * @return A JSON string representation of the payment deep link data.
     */
    private fun getPayDeepLinkData(uri: Uri): String {
        val lastSegment = uri.pathSegments.lastOrNull()
        // Only reached after REGEX_URI_PAY matched, so the last segment is either "cpay" (matched
        // case-insensitively here) or a 6-7 character code; "/payme/AB12CD" becomes
        // {"paymelink":"AB12CD"}.
        val data = if (KEY_CPAY.equals(lastSegment, true)) {
            mapOf(KEY_CPAY_LINK to CPAY_DEEP_LINK_VALUE)
        } else {
            mapOf(KEY_PAY_DEEP_LINK to lastSegment)
        }
        return gson.toJson(data)
    }

    /**
     * Process and store the deep link data based on the provided URI.
     *
     * @param uri The URI containing the deep link information.
     */
    fun handleDeepLink(uri: Uri) {
        // A URI matching neither pattern leaves any previously stored deep link untouched.
        when {
            // At most one key=value query pair matches; a link with several parameters or an empty
            // value is not stored.
            uri.toString().matches(REGEX_URI_DIGITAL) -> {
                secureDataStorage[KEY_DEEP_LINK] =
                    gson.toJson(mapOf(KEY_ROUTE to (uri.path + (uri.query?.let { "?$it" } ?: ""))))
            }

            // The code uses 1-9 and A-Z with the lookbehind excluding 'O', so zero and the letter
            // O are never accepted.
            uri.toString().matches(REGEX_URI_PAY) -> {
                secureDataStorage[KEY_DEEP_LINK] = getPayDeepLinkData(uri)
            }
        }
    }

    /**
     * Removes any stored deep link data.
     */
    fun cleanUpDeeplinks() {
        secureDataStorage.remove(KEY_DEEP_LINK)
    }

    /**
     * Cleans up deep links if they are not present in the provided extras.
     *
     * @param extras The extras containing app links.
     */
    fun cleanUpDeeplinksIfNeeded(extras: Bundle?) {
        // Null extras keep the stored link.
        extras?.let {
            if (!extrasContainDeeplink(it)) {
                cleanUpDeeplinks()
            }
        }
    }

    /**
     * Checks if a deep link is present in the extras. For push notification extras this is decided
     * by whether a deep link is saved in secure storage, otherwise by the presence of an app link.
     *
     * @param extras The deep link extras.
     * @return `true` if a deep link is present, `false` otherwise.
     */
    private fun extrasContainDeeplink(extras: Bundle) =
        if (extras.containsKey(KEY_URBAN_AIRSHIP_EXTRA) &&
            extras.getBundle(KEY_URBAN_AIRSHIP_EXTRA) != null
        ) {
            // Push extras carry no app link here; processNotificationDeeplink already saved it, so
            // storage decides, and an empty stored value counts as absent.
            secureDataStorage.get(KEY_DEEP_LINK).isNullOrEmpty().not()
        } else {
            extras.containsKey(KEY_APP_LINK)
        }

    /**
     * Processes a deep link received from a notification and stores it in the secure storage.
     * This method extracts the deep link data from the provided `data` map and saves it in
     * the secure storage under the key `KEY_DEEP_LINK`.
     *
     * @param data A map containing notification data. The map is expected to have a key with
     *             "extras" if the deep link is present.
     */
    fun processNotificationDeeplink(data: Map<String, String>) {
        data.forEach { (key, value) ->
            when (key) {
                KEY_EXTRAS -> {
                    // Malformed JSON, or customtags that is not an object, throws instead of being
                    // skipped.
                    val extras = JSONObject(value)
                    if (extras.has(KEY_CUSTOMTAGS)) {
                        val customTags = extras.getJSONObject(KEY_CUSTOMTAGS)
                        if (customTags.has(KEY_DEEP_LINK)) {
                            customTags.getString(KEY_DEEP_LINK)?.takeIf { it.isNotBlank() }
                                ?.let {
                                    // Stored as the raw string, unlike handleDeepLink which stores
                                    // a JSON object; a blank value keeps any earlier link.
                                    secureDataStorage[KEY_DEEP_LINK] = it
                                }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val KEY_CUSTOMTAGS = "customtags"
        private const val KEY_APP_LINK = "appLink"
        private const val KEY_URBAN_AIRSHIP_EXTRA = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE"
        private const val KEY_ROUTE = "route"
        private const val KEY_PAY_DEEP_LINK = "paymelink"
        private const val KEY_CPAY_LINK = "symlink"
        private const val KEY_DEEP_LINK = "deeplink"
        private const val CPAY_DEEP_LINK_VALUE = "meldetecPayPayment"
        private const val KEY_CPAY = "cpay"
        private const val KEY_EXTRAS = "extras"

        // Regex to match the general structure of Digital Retail URIs
        private val REGEX_URI_DIGITAL =
            Regex("^https://digital((55)|(60)|)\\.finco\\.example(/[\\w|-]+)+(\\?([^?&=]+)=([^?&=]+))?$")

        // Regex to match PayME Deep links with support for CPayments
        private val REGEX_URI_PAY =
            Regex("^https://pay((55)|(60)|)\\.finco\\.example/payme/((([1-9A-Z](?<!O)){6,7})|(cpay))$")
    }
}
