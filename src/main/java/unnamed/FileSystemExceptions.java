/*
 * Builds a FileSystemException whose file is the given path string.
 */
package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemExceptions {
    public static FileSystemException createFileSystemException(String file) {
        return new FileSystemException(file);
    }
}
