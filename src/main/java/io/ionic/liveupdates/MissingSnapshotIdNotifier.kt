/*
 * Reports that the check could not go on because an app snapshotId or buildId was null.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

internal class MissingSnapshotIdNotifier(
    private val callback: SyncCallback?,
    private val liveUpdateInstance: LiveUpdate
) {
    operator fun invoke() {
        // A FailResult at FailStep.CHECK with a fixed message is sent, or nothing if callback is
        // null.
        callback?.onAppComplete(
            FailResult(
                liveUpdateInstance,
                FailStep.CHECK,
                "App snapshotId or buildId was null. Download can't continue."
            )
        )
    }
}
