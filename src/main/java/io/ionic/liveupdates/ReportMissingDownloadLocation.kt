package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

/**
 * Reports a missing download location in the API response,
 * which prevents the download from continuing.
 */
internal suspend fun reportMissingDownloadLocation(
    callback: SyncCallback?,
    liveUpdateInstance: LiveUpdate
) {
    // Uses CHECK because the gap is found while reading the API response, before any download
    // starts.
    val downloadLocationMissingResult = FailResult(
        liveUpdateInstance,
        FailStep.CHECK,
        "No download location in API response. Download can't continue."
    )
    // With a null callback nothing is reported, and appState is left unchanged here.
    callback?.onAppComplete(downloadLocationMissingResult)
}
