package meldetec.acuity.mobile.security.threats

import kotlinx.coroutines.flow.Flow

/**
 * Interface for observing app integrity threats.
 */
interface AppIntegrityInfo {
    /**
     * Flow of app integrity threats.
     */
    val threatListener: Flow<AppIntegrityThreat>
}
