/*
 * Single-method functional interface for initialisation code that receives the Application.
 */
package meldetec.acuity.mobile

import android.app.Application

fun interface AppInitialiser {
    fun initialise(app: Application)
}
