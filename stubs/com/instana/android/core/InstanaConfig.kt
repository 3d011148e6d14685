// Stand-in for the Instana agent's configuration (com.instana.android.core.InstanaConfig).
package com.instana.android.core

import com.instana.android.instrumentation.HTTPCaptureConfig

class InstanaConfig(
    val key: String,
    val reportingURL: String,
    val httpCaptureConfig: HTTPCaptureConfig = HTTPCaptureConfig.AUTO,
    val suspendReporting: SuspendReportingType = SuspendReportingType.NEVER,
    val collectionEnabled: Boolean = true,
    val enableCrashReporting: Boolean = false,
)
