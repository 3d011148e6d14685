// Stand-in for the Instana observability agent (com.instana.android.Instana): keeps its settings in memory and logs what it is given.
package com.instana.android

import android.app.Application
import android.util.Log
import com.instana.android.core.InstanaConfig
import com.instana.android.instrumentation.HTTPMarker

object Instana {
    private const val TAG = "Instana"
    private var config: InstanaConfig? = null

    @JvmStatic var googlePlayServicesMissing: Boolean? = null
    @JvmStatic var userId: String? = null
    @JvmStatic val meta: MutableMap<String, String> = mutableMapOf()
    @JvmStatic var sessionId: String? = null
        private set
    @JvmStatic var view: String? = null

    @JvmStatic
    fun setup(app: Application, config: InstanaConfig) {
        this.config = config
        if (sessionId == null) sessionId = java.util.UUID.randomUUID().toString()
        Log.i(TAG, "setup for ${app.packageName} reporting to ${config.reportingURL}")
    }

    @JvmStatic
    fun reportEvent(event: CustomEvent) {
        // Only logs; the agent itself queues the event for sending to the reporting URL.
        Log.i(TAG, "event ${event.eventName} view=${event.viewName ?: view} meta=${event.meta} error=${event.error?.message}")
    }

    @JvmStatic
    fun startCapture(url: String): HTTPMarker? = if (config == null) null else HTTPMarker(url)
}
