/*
 * Reports failed secure live update verification by sending a FailResult tagged FailStep.VERIFY
 * for the given LiveUpdate to the callback's onAppComplete.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

/**
 * Reports a secure live update verification failure.
 */
internal suspend fun reportVerificationFailure(
    callback: SyncCallback?,
    liveUpdateInstance: LiveUpdate
) {
    val verifyFailedResult = FailResult(
        liveUpdateInstance,
        FailStep.VERIFY,
        "Secure Live Update Verification failed."
    )
    // appState is left untouched here; with a null callback nothing is reported.
    callback?.onAppComplete(verifyFailedResult)
}
