/*
 * Wraps a failed file download for the given LiveUpdate in a FailResult tagged FailStep.DOWNLOAD
 * and delivers it through the sync callback's onAppComplete.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

/**
 * Reports a failed file download.
 */
internal suspend fun reportDownloadFailure(
    callback: SyncCallback?,
    liveUpdateInstance: LiveUpdate
) {
    val downloadFailedResult = FailResult(
        liveUpdateInstance,
        FailStep.DOWNLOAD,
        "File download failed."
    )
    // The result is dropped when the callback is null; appState is not changed here.
    callback?.onAppComplete(downloadFailedResult)
}
