/*
 * Lists the failure categories an AppInstallationError can carry, from crypto and encoding faults
 * to server replies and connection failures.
 */
package meldetec.acuity.mobile.device.binding.domain.entity

/**
 * Declaration order fixes each ordinal, so inserting a constant shifts the ordinals after it.
 */
enum class AppInstallationErrorType {
    CRYPTO_ERROR,
    SECURE_DATA_ERROR,
    INTERNAL_SERVER_ERROR,
    INVALID_KEY_ERROR,
    INVALID_AES_IV_LENGTH_ERROR,
    MISSING_REQUEST_HEADER_ERROR,
    MISSING_REQUEST_BODY_FIELD_ERROR,
    REQUEST_METHOD_NOT_ALLOWED_ERROR,
    INVALID_SIGNATURE_ERROR,
    RECORD_ALREADY_EXIST_ERROR,
    UNKNOWN,
    INVALID_HTTP_RESPONSE,
    SERVICE_NULL_RETURN,
    EC_KEY_PARSING_ERROR,
    DEVICE_SERVICE_RESPONSE_PARSING_ERROR,
    JSON_CONVERSION_ERROR,
    BASE64_CONVERSION_ERROR,
    APP_INSTALLATION_DETAILS_NULL_ERROR,
    SSL_PINNING_FAILED,
    CONNECTION_ERROR
}
