/*
 * Converts a NIO Path to a java.io.File through Path.toFile.
 */
package unnamed;

import java.io.File;
import java.nio.file.Path;

public abstract class PathFiles {
   public static File toFile(Path path) {
      return path.toFile();
   }
}
