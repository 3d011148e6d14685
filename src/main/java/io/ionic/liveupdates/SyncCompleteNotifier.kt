/*
 * Signals that the whole sync finished, through onSyncComplete rather than onAppComplete.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.network.SyncCallback

internal class SyncCompleteNotifier(
    private val callback: SyncCallback?
) {
    operator fun invoke() {
        callback?.onSyncComplete()
    }
}
