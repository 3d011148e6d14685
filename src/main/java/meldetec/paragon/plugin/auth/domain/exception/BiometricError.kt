package meldetec.paragon.plugin.auth.domain.exception

/**
 * Constants are serialized by name through BiometricServiceError, and each name doubles as that
 * exception's message, so renaming one changes both the encoded value and the message.
 */
enum class BiometricError {
    BEARER_TOKEN_NOT_SET, // No session present
    BIOMETRICS_UNAVAILABLE, // Biometrics not available on device
    BIOMETRICS_CAN_AUTHENTICATE_UNKNOWN, // Can not ascertain if biometrics are available on device
    BIOMETRIC_AUTHENTICATION_FAILED,
    BIOMETRIC_AUTHENTICATION_CANCELLED,
    HOTP_GENERATION_ERROR,
    INTERNAL_SERVER_ERROR,
    MISSING_REQUEST_BODY_FIELD_ERROR,
    RECORD_ALREADY_EXIST_ERROR,
    RECORD_NOT_FOUND_ERROR,
    REQUEST_METHOD_NOT_ALLOWED_ERROR,
    SCRYPT_GENERATION_ERROR,
    UNAUTHORISED,
    UNKNOWN,
    USER_NOT_ENROLLED,
    COULD_NOT_DECRYPT_HOTP_SPEC,
    BIOMETRIC_SERVICE_ERROR;
}
