/*
 * Throwable that carries a response status code; errorMessage also becomes the throwable's own
 * message.
 */
package meldetec.acuity.mobile.fensatia.plugin

class SecureAuditServiceException(val responseStatus: Int, val errorMessage: String) : Throwable(errorMessage)
