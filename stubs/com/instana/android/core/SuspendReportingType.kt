// Stand-in for the Instana agent's reporting-suspension setting (com.instana.android.core.SuspendReportingType).
package com.instana.android.core

enum class SuspendReportingType { NEVER, LOW_BATTERY, CELLULAR_CONNECTION, LOW_BATTERY_OR_CELLULAR_CONNECTION }
