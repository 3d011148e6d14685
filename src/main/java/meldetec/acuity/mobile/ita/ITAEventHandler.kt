/*
 * Keeps the latest ita value in a state flow and lets collectors observe only the non-null values.
 */
package meldetec.acuity.mobile.ita

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update

internal class ITAEventHandler : ItaEvent {
    private val _ita = MutableStateFlow<String?>(null)
    override val ita: Flow<String>
        get() = _ita.filterNotNull()

    override fun update(newValue: String?) {
        // Equal consecutive values are not re-emitted, and null clears the value without notifying
        // collectors.
        _ita.update { newValue }
    }
}
