/*
 * Reports a sync that ended on an already-cached snapshot by handing the callback a SyncResult
 * tagged Source.CACHE with its boolean argument false.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.Snapshot
import io.ionic.liveupdates.data.model.Source
import io.ionic.liveupdates.data.model.SyncResult
import io.ionic.liveupdates.network.SyncCallback

internal class CacheSyncNotifier(
    private val callback: SyncCallback?,
    private val liveUpdateInstance: LiveUpdate,
    private val snapshot: Snapshot
) {
    operator fun invoke() {
        // The safe call makes invoke a no-op when no callback was supplied.
        callback?.onAppComplete(
            SyncResult(
                liveUpdateInstance,
                snapshot,
                Source.CACHE,
                false
            )
        )
    }
}
