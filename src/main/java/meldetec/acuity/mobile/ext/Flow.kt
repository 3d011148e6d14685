/*
 * Rate-limits a flow to at most one value per delay, keeping the latest.
 */
package meldetec.acuity.mobile.ext

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow

fun <T> Flow<T>.throttleLatest(delayMillis: Long): Flow<T> {
    val conflatedFlow = this.conflate()
    return flow {
        conflatedFlow.collect { value ->
            emit(value)
            // Values that arrive upstream during this pause are conflated down to the newest one.
            delay(delayMillis)
        }
    }
}
