package meldetec.acuity.mobile.security.storage

/**
 * Every call returns a Result and never throws.
 */
interface SecureFileStorage {

    /**
     *  Deletes a file at specified [path]
     */
    fun deleteFile(path: String): Result<Boolean>

    /**
     * [Result.success] Read contents of a file at specified [path]
     * [Result.failure] FileNotFoundException | Exception if exception thrown occurs
     */
    fun readFile(path: String): Result<ByteArray>

    /**
     * [Result.success] if File contents of type [ByteArray] are written successfully
     * [Result.failure] IOException | Exception if exception thrown occurs
     */
    fun writeFile(data: ByteArray, path: String, override: Boolean = false): Result<Boolean>

}
