// Stand-in for Ionic Live Updates (io.ionic.liveupdates.data.model): the results of a sync.
package io.ionic.liveupdates.data.model

import io.ionic.liveupdates.LiveUpdate

enum class FailStep { CHECK, DOWNLOAD, UNPACK, VERIFY, UPDATE, CANCEL }

enum class Source { DOWNLOAD, CACHE }

class Snapshot(val id: String)

class SyncResult(val liveUpdate: LiveUpdate, val snapshot: Snapshot, val source: Source, val activeApplicationPathChanged: Boolean)

class FailResult(val liveUpdate: LiveUpdate, val failStep: FailStep, val failMsg: String)
