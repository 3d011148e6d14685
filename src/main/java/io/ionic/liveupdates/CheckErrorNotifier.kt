/*
 * Reports a failed check step by sending the callback a FailResult at FailStep.CHECK.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.data.model.network.response.CheckResponse
import io.ionic.liveupdates.network.SyncCallback

internal class CheckErrorNotifier(
    private val callback: SyncCallback?,
    private val liveUpdateInstance: LiveUpdate,
    private val checkResponse: CheckResponse
) {
    operator fun invoke() {
        // The message is read from the check response's nested error only when invoke runs, not
        // when the notifier is built.
        callback?.onAppComplete(
            FailResult(
                liveUpdateInstance,
                FailStep.CHECK,
                checkResponse.error.error.message
            )
        )
    }
}
