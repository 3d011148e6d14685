// Stand-in for Huawei Mobile Services' result codes (com.huawei.hms.api.ConnectionResult).
package com.huawei.hms.api

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}
