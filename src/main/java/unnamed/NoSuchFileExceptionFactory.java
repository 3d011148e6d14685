/*
 * Wraps the NoSuchFileException constructor, forwarding the file, other file and reason unchanged.
 */
package unnamed;

import java.nio.file.NoSuchFileException;

public abstract class NoSuchFileExceptionFactory {

  public static NoSuchFileException newNoSuchFileException(String file, String other, String reason) {
    return new NoSuchFileException(file, other, reason);
  }

}
