/*
 * Implements SessionRepository by holding the bearer token in an AtomicReference that threads can
 * read and replace.
 */
package meldetec.paragon.plugin.auth.data.repository

import meldetec.acuity.mobile.security.networking.SessionRepository
import java.util.concurrent.atomic.AtomicReference

class SessionRepositoryImpl : SessionRepository {
    override var bearerToken = AtomicReference("")
}
