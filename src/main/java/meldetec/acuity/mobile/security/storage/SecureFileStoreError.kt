package meldetec.acuity.mobile.security.storage

/**
 * Represents errors specific to secure file storage operations.
 *
 * This [Throwable] subclass carries a descriptive message that helps identify
 * the specific storage error that occurred.
 *
 * @param message A descriptive message explaining the storage error.
 *
 * Example usage:
 * ```kotlin
 * result.onFailure { error ->
 *     when (error) {
 *         is SecureFileStoreError -> handleStorageError(error.message)
 *     }
 * }
 * ```
 */
data class SecureFileStoreError(override val message: String) : Throwable()
