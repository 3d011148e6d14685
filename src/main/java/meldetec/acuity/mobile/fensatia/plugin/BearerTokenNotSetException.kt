/*
 * Thrown when the session bearer token is blank before a file audit.
 */
package meldetec.acuity.mobile.fensatia.plugin

internal class BearerTokenNotSetException: Throwable()
