/*
 * Wraps the FileSystemLoopException constructor, forwarding the single file argument unchanged.
 */
package unnamed;

import java.nio.file.FileSystemLoopException;

public abstract class FileSystemLoopExceptionFactory {
  public static FileSystemLoopException newFileSystemLoopException(String file) {
    return new FileSystemLoopException(file);
  }
}
