/*
 * Contract, implementable as a lambda, that maps an Android Context to an integer location
 * priority.
 */
package meldetec.acuity.mobile.security.location

import android.content.Context

fun interface GetLocationPriorityUseCase {
    operator fun invoke(context: Context): Int

}
