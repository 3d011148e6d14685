/*
 * Mutable holder for the bearer token, or null. The AtomicReference permits atomic swaps across
 * threads.
 */
package meldetec.acuity.mobile.security.networking

import java.util.concurrent.atomic.AtomicReference

interface SessionRepository {
    var bearerToken: AtomicReference<String?>
}
