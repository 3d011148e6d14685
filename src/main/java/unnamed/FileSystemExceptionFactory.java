/*
 * Wraps the FileSystemException constructor, forwarding the file, other file and reason unchanged.
 */
package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemExceptionFactory {
  public static FileSystemException newFileSystemException(String file, String other, String reason) {
    return new FileSystemException(file, other, reason);
  }
}
