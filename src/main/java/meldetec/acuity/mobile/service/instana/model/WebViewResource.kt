/*
 * Bundles a WebView request and response, either possibly null, into one value kept under
 * shrinking.
 */
package meldetec.acuity.mobile.service.instana.model

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.annotation.Keep

@Keep
data class WebViewResource(
    val request: WebResourceRequest?,
    val response: WebResourceResponse?,
)
