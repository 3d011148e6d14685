package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.network.SyncCallback

/**
 * Marks an app as failed and notifies the callback.
 *
 * @param liveUpdateInstance The LiveUpdate instance to mark as failed
 * @param callback The callback to notify about the failure (optional)
 * @param downloadResult The failure result containing error details
 */
internal suspend fun markAppFailed(
    liveUpdateInstance: LiveUpdate,
    callback: SyncCallback?,
    downloadResult: FailResult
) {
    // Set before notifying, so the callback already sees FAILED; a null callback still marks the
    // app failed.
    liveUpdateInstance.appState = AppState.FAILED
    callback?.onAppComplete(downloadResult)
}
