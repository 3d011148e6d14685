package meldetec.acuity.mobile.security.storage

/**
 * Error types for persistent storage operations.
 */
enum class StorageError {
    /**
     * Indicates that a requested file could not be found in the storage system.
     */
    FILE_NOT_FOUND,
}
