/*
 * Reports a canceled sync for one LiveUpdate as a FailResult at FailStep.CANCEL.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

internal class SyncAppCanceledNotifier(
    private val callback: SyncCallback?,
    private val liveUpdateInstance: LiveUpdate
) {
    // Notifies the callback that the sync was canceled.
    operator fun invoke() {
        // Same result as SyncCanceledNotifier, but it takes the LiveUpdate directly instead of a
        // map entry.
        callback?.onAppComplete(
            FailResult(
                liveUpdateInstance, FailStep.CANCEL, "Sync canceled."
            )
        )
    }
}
