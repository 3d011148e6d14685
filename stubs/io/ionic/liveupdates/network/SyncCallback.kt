// Stand-in for Ionic Live Updates (io.ionic.liveupdates.network): what a sync reports.
package io.ionic.liveupdates.network

import io.ionic.liveupdates.data.model.FailResult
import io.ionic.liveupdates.data.model.SyncResult

interface SyncCallback {
    fun onAppComplete(syncResult: SyncResult)

    fun onAppComplete(failResult: FailResult)

    fun onSyncComplete()
}
