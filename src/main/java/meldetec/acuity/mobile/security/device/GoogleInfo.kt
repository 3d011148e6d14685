/*
 * Groups Play status text, an optional Play version and an Accounts value into one record.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

@Keep
data class GoogleInfo(
    val isPlayActive: String,
    val playVersion: String?,
    val account: Accounts
)
