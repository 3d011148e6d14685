// Stand-in for the Instana agent's HTTP capture setting (com.instana.android.instrumentation.HTTPCaptureConfig).
package com.instana.android.instrumentation

enum class HTTPCaptureConfig { AUTO, MANUAL, NONE }
