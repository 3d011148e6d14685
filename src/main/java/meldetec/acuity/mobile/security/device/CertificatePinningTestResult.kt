/*
 * Gives the outcomes a pinning test can report: PASS, INSECURE_CONNECTION, NO_CONNECTION,
 * UNEXPECTED_EXCEPTION and UNKNOWN.
 */
package meldetec.acuity.mobile.security.device

enum class CertificatePinningTestResult {
    PASS, INSECURE_CONNECTION, NO_CONNECTION, UNEXPECTED_EXCEPTION, UNKNOWN
}
