package meldetec.acuity.mobile.security.auth

/**
 * Contract for creating signed headers for application requests
 */
interface RequestSigner {
    /**
     * Creates signature headers for the provided [body].
     *
     */
    fun createSignatureHeaders(body: ByteArray): Map<String, String>
}
