/*
 * Sorts keystore failures into missing enrollment, changed biometrics, or other.
 */
package meldetec.acuity.mobile.security.crypto

import androidx.annotation.Keep

@Keep
enum class KeystoreWrapperExceptionCategory {
    NOT_ENROLLED,
    BIOMETRICS_CHANGED,
    OTHER
}
