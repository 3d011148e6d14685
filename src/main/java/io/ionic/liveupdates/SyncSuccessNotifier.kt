/*
 * Reports a successful sync as a SyncResult whose boolean argument is true, unlike the false that
 * CacheSyncNotifier sends.
 */
package io.ionic.liveupdates

import io.ionic.liveupdates.data.model.Snapshot
import io.ionic.liveupdates.data.model.Source
import io.ionic.liveupdates.data.model.SyncResult
import io.ionic.liveupdates.network.SyncCallback
import kotlin.jvm.internal.Ref

internal class SyncSuccessNotifier(
    private val callback: SyncCallback?,
    private val liveUpdateInstance: LiveUpdate,
    private val currentSnapshot: Snapshot,
    private val updateSource: Ref.ObjectRef<Source>
) {
    operator fun invoke() {
        callback?.onAppComplete(
            SyncResult(
                liveUpdateInstance,
                currentSnapshot,
                updateSource.element,
                true
            )
        )
    }
}
