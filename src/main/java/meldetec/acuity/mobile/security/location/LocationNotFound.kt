/*
 * Throwable whose errorMessage also becomes its standard exception message.
 */
package meldetec.acuity.mobile.security.location

import androidx.annotation.Keep

@Keep
data class LocationNotFound(val errorMessage: String): Throwable(errorMessage)
