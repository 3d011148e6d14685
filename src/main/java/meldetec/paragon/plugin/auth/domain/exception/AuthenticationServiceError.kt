/*
 * A serializable Throwable that carries an AuthenticationError and uses its name as the message.
 */
package meldetec.paragon.plugin.auth.domain.exception

import kotlinx.serialization.Serializable

@Serializable
class AuthenticationServiceError(val error: AuthenticationError) : Throwable(error.name)
