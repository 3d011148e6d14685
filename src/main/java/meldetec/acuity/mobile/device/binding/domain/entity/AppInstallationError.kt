/*
 * Tags a wrapped failure with an AppInstallationErrorType, keeping it as cause.
 */
package meldetec.acuity.mobile.device.binding.domain.entity

class AppInstallationError(val type: AppInstallationErrorType, cause: Throwable) : Throwable(cause = cause)
