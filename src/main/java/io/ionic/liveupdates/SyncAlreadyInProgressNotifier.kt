/*
 * Reports that a sync was refused because another is already running, using FailStep.CHECK.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

internal class SyncAlreadyInProgressNotifier(
    private val callback: SyncCallback?,
    private val entry: Map.Entry<String, LiveUpdate>
) {
    operator fun invoke() {
        // Only entry.value is passed on; the entry's String key is not used.
        callback?.onAppComplete(
            FailResult(
                entry.value, FailStep.CHECK, "Sync already in progress."
            )
        )
    }
}
