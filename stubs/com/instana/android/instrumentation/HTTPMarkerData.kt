// Stand-in for the Instana agent's HTTP marker data (com.instana.android.instrumentation.HTTPMarkerData) and its builder.
package com.instana.android.instrumentation

class HTTPMarkerData(val requestMethod: String?, val responseStatusCode: Int?, val headers: Map<String, String>?) {
    class Builder {
        private var requestMethod: String? = null
        private var responseStatusCode: Int? = null
        private var headers: Map<String, String>? = null
        fun requestMethod(method: String?) = apply { requestMethod = method }
        fun responseStatusCode(code: Int?) = apply { responseStatusCode = code }
        fun headers(headers: Map<String, String>?) = apply { this.headers = headers }
        fun build() = HTTPMarkerData(requestMethod, responseStatusCode, headers)
    }
}
