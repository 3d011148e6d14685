/*
 * Reports failed secure verification as a FailResult at FailStep.VERIFY carrying a fixed message;
 * invoke does nothing when callback is null.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.FailStep
import io.ionic.liveupdates.network.SyncCallback

internal class SecureVerificationFailedNotifier(
    private val callback: SyncCallback?,
    private val liveUpdateInstance: LiveUpdate,
) {
    operator fun invoke() {
        callback?.onAppComplete(
            FailResult(
                liveUpdateInstance,
                FailStep.VERIFY,
                "Secure Live Update Verification failed."
            )
        )
    }
}
