/*
 * Reports a failed update as a FailResult at FailStep.UPDATE with a fixed message.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

internal class UpdateFailedNotifier(
    private val callback: SyncCallback?,
    private val liveUpdateInstance: LiveUpdate,
) {
    operator fun invoke() {
        // Nothing is sent when callback is null.
        callback?.onAppComplete(
            FailResult(
                liveUpdateInstance,
                FailStep.UPDATE,
                "Update failed."
            )
        )
    }
}
