package meldetec.acuity.mobile.security.storage

import com.soldato.container.Storage.SecureFileWrapper
import java.io.File
import java.io.FileNotFoundException

class SecureFileStore(
    private val secureFileWrapper: SecureFileWrapper
) : SecureFileStorage {

    override fun deleteFile(path: String): Result<Boolean> = try {
        val file = File(path)

        // A missing file gives a failure with FileNotFoundException. success(false) means the file
        // was there but could not be deleted.
        if (file.exists()) {
            Result.success(file.delete())
        } else {
            // Nothing to delete
            throw FileNotFoundException()
        }

    } catch (ex: Throwable) {
        Result.failure(ex)
    }

    /**
     * [Result.success] Read contents of a file at specified [path]
     * [Result.failure] FileNotFoundException | Exception if exception thrown occurs
     */
    override fun readFile(path: String): Result<ByteArray> = try {
        // A null from the wrapper becomes a FileNotFoundException failure.
        secureFileWrapper.readDataFromFileAtPathName(path)?.let {
            Result.success(it)
        } ?: Result.failure(FileNotFoundException("File not found in path = $path"))
    } catch (ex: Throwable) {
        Result.failure(ex)
    }

    /**
     * [Result.success] if File contents of type [ByteArray] are written successfully
     * [Result.failure] IOException | Exception if exception thrown occurs
     */
    override fun writeFile(
        data: ByteArray,
        path: String,
        override: Boolean
    ): Result<Boolean> = try {
        // Success carries the wrapper's own flag, which may be false.
        Result.success(secureFileWrapper.writeDataToFileAtPathName(data, path, override))
    } catch (ex: Throwable) {
        Result.failure(ex)
    }
}
