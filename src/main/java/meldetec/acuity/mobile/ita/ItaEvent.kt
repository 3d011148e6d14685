/*
 * Contract for publishing an ita string and observing its updates as a flow.
 */
package meldetec.acuity.mobile.ita

import kotlinx.coroutines.flow.Flow

interface ItaEvent {
    val ita: Flow<String>

    fun update(newValue: String?)
}
