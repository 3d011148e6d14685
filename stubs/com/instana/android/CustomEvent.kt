// Stand-in for the Instana agent's custom event (com.instana.android.CustomEvent): a plain holder of what is reported.
package com.instana.android

import java.util.concurrent.TimeUnit

class CustomEvent(val eventName: String) {
    var startTime: Long? = null
    var duration: Long? = null
        private set
    var backendTracingID: String? = null
    var viewName: String? = null
    var error: Throwable? = null
    var meta: Map<String, String>? = null

    fun setDuration(duration: Long, timeUnit: TimeUnit) {
        this.duration = timeUnit.toMillis(duration)
    }
}
