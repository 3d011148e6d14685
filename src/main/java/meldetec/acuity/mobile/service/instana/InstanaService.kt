package meldetec.acuity.mobile.service.instana

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import meldetec.acuity.mobile.service.instana.model.WebViewResource
import com.instana.android.Instana
import com.instana.android.instrumentation.HTTPMarker
import com.instana.android.instrumentation.HTTPMarkerData

class InstanaService {

    /**
     * Handles logging of http request, if any from the web resource
     * @param requestUrl - url requested by web view
     * @param webResource - response from web view, if any
     * @param request - request from web view, if any
     */
    private fun logHttpRequest(requestUrl: String, webResource: WebResourceResponse?, request: WebResourceRequest?) {
        //start and end the trace scope by leveraging the marker
        val marker: HTTPMarker? = Instana.startCapture(requestUrl)
        val markerDetails = HTTPMarkerData.Builder()
            .responseStatusCode(webResource?.statusCode)
            .requestMethod(request?.method)
            .headers(request?.requestHeaders)
            .build()

        //end the trace scope
        marker?.finish(markerDetails)
    }

    /**
     * Logs the screen name based on the entry webpage loaded
     * @param requestUrl - resource requested by web view
     */
    private fun logScreenName(requestUrl: String) {

        //if page is html, handle screen names
        val pageName = requestUrl.substring(requestUrl.lastIndexOf("/") + 1)
        // With no slash, lastIndexOf gives -1 and the whole URL is kept. A URL with a query, such
        // as "a/home.html?x=1", does not end with "html", so the view is left unchanged.
        if (pageName.endsWith("html")) {

            // Keeps the text before the first dot: "home.html" becomes "Home", and "my.page.html"
            // becomes "My".
            val screenName = pageName.split(".")[0].replaceFirstChar {
                if (it.isLowerCase()) it.titlecase()
                else it.toString()
            }

            //update screen name for context
            Instana.view = screenName
        }
    }

    /**
     * Captures a http transaction, including screen name and request details
     * @param viewResource - web view resource
     */
    fun logInteraction(viewResource: WebViewResource) {

        val request = viewResource.request
        // A null request or URL becomes the string "null", so both calls below always get a
        // non-null string.
        val requestUrl = "${request?.url}"

        logScreenName(requestUrl = requestUrl)
        logHttpRequest(requestUrl = requestUrl, webResource = viewResource.response, request = request)
    }
}
