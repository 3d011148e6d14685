/*
 * Lists the two call kinds a CallStatus can report, MNO and VOIP.
 */
package meldetec.acuity.mobile.security.device

enum class CallTypes {
    MNO, VOIP
}
