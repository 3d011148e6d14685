// Stand-in for the Instana agent's configuration (com.instana.android.core.InstanaConfig).
package com.instana.android.core

import com.instana.android.instrumentation.HTTPCaptureConfig

class InstanaConfig @JvmOverloads constructor(
    val key: String,
    val reportingURL: String,
    var httpCaptureConfig: HTTPCaptureConfig = HTTPCaptureConfig.AUTO,
    var suspendReporting: SuspendReportingType = SuspendReportingType.NEVER,
    var collectionEnabled: Boolean = true,
    val enableCrashReporting: Boolean = false,
)
