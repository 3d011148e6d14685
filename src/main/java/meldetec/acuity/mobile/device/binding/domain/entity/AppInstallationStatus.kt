/*
 * Marks whether a registered app installation is still unverified or verified.
 */
package meldetec.acuity.mobile.device.binding.domain.entity

enum class AppInstallationStatus {
    REGISTERED_UNVERIFIED,
    REGISTERED_VERIFIED
}
