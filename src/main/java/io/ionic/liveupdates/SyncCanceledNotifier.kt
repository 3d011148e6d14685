/*
 * Reports a canceled sync for the LiveUpdate held in a map entry, using FailStep.CANCEL.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

internal class SyncCanceledNotifier(
    private val callback: SyncCallback?,
    private val entry: Map.Entry<String, LiveUpdate>
) {
    operator fun invoke() {
        callback?.onAppComplete(
            FailResult(
                entry.value, FailStep.CANCEL, "Sync canceled."
            )
        )
    }
}
