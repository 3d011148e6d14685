// Stand-in for the Instana agent's manual HTTP capture marker (com.instana.android.instrumentation.HTTPMarker): logs the finished call.
package com.instana.android.instrumentation

import android.util.Log

class HTTPMarker(val url: String) {
    private val started = System.currentTimeMillis()

    fun finish(data: HTTPMarkerData) {
        Log.i("Instana", "http ${data.requestMethod} $url -> ${data.responseStatusCode} in ${System.currentTimeMillis() - started} ms")
    }
}
