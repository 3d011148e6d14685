/*
 * Watches the system's displays and publishes a snapshot on a shared flow whenever a display is
 * added, changed or removed. Each snapshot holds the display names and whether any presentation
 * display exists. Listening starts as soon as the object is constructed. Callbacks arrive on the
 * main looper, and each emission runs in its own coroutine on the default dispatcher.
 */
package meldetec.acuity.mobile.device

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import meldetec.acuity.mobile.security.device.Screensharing
import meldetec.acuity.mobile.security.device.ScreensharingMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class ScreensharingMonitorImpl(
    private val context: Context,
    override val screensharingInfoFlow: MutableSharedFlow<Screensharing>,
) : ScreensharingMonitor {

    /**
     * Emitting here keeps the main-thread callback from waiting while the shared flow suspends for
     * slow subscribers.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    // Initialize DisplayManager
    private val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    /**
     * Must stay below the displayManager initializer, because Kotlin runs property initializers
     * and init blocks in source order.
     */
    init {
        // Register a listener to detect display changes
        registerDisplayListener()
    }

    private fun registerDisplayListener() {
        displayManager.registerDisplayListener(
            object : DisplayManager.DisplayListener {
                override fun onDisplayAdded(displayId: Int) {
                    emitLatestScreenCount()
                }
                override fun onDisplayChanged(displayId: Int) {
                    emitLatestScreenCount()
                }

                override fun onDisplayRemoved(displayId: Int) {
                    emitLatestScreenCount()
                }
            },
            Handler(Looper.getMainLooper()) // Deliver display callbacks on the main looper
        )

    }

    fun emitLatestScreenCount() {
        coroutineScope.launch {
            // Both getters are read when the coroutine runs, so the snapshot shows the state at
            // that moment, not at the callback.
            screensharingInfoFlow.emit(
                Screensharing(
                    presenting = presenting,
                    displays = displays,
                )
            )
        }
    }
    override val displays: List<String>
        get() = displayManager.displays.map { it.name }
    override val presenting: Boolean
        get() {
            val presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
            return presentationDisplays.isNotEmpty()
        }
}
