/*
 * Holds the name of the last signed-in account together with the device's Android account list.
 */
package meldetec.acuity.mobile.security.device

import android.accounts.Account
import androidx.annotation.Keep

@Keep
data class Accounts (
        val lastSignedInAccount: String,
        val accounts: List<Account>
)
