// Stand-in for Ionic Live Updates (io.ionic.liveupdates): one app that is kept up to date, and its state.
package io.ionic.liveupdates

class LiveUpdate(val appId: String) {
    var appState: AppState = AppState.UNCHECKED
}

enum class AppState { UNCHECKED, FAILED }
