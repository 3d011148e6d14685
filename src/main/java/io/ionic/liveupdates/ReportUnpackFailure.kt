/*
 * Reports a failed unzip by packing the LiveUpdate into a FailResult tagged FailStep.UNPACK and
 * handing it to onAppComplete.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

/**
 * Reports a failed unzip of the update bundle.
 */
internal suspend fun reportUnpackFailure(
    callback: SyncCallback?,
    liveUpdateInstance: LiveUpdate
) {
    val unzipFailedResult = FailResult(
        liveUpdateInstance,
        FailStep.UNPACK,
        "Unzip failed."
    )
    // A null callback skips delivery, and appState stays as it is.
    callback?.onAppComplete(unzipFailedResult)
}
