package meldetec.acuity.mobile.security.device

import kotlinx.coroutines.flow.Flow

/**
 * The same state is exposed two ways: as current values through the properties, and as
 * Screensharing snapshots through the flow.
 */
public interface ScreensharingMonitor {

    /**
     * Whether the screen is currently being shared.
     */
    public val presenting: Boolean

    /**
     * A list of the displays currently available.
     */
    public val displays: List<String>

    /**
     * Flow that emits [Screensharing] instances describing [presenting] and [displays].
     */
    public val screensharingInfoFlow: Flow<Screensharing>
}
