/*
 * Sorts operating system privilege into two levels, DEFAULT or ROOT.
 */
package meldetec.acuity.mobile.security.device

enum class DeviceOSPrivilege {
    DEFAULT,
    ROOT
}
