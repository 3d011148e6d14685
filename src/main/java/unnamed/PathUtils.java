/*
 * Example: relativizing /a/b/c against base /a/b gives c.
 */
package unnamed;

import java.nio.file.Path;

public abstract class PathUtils {
    public static Path relativize(Path base, Path other) {
        return base.relativize(other);
    }
}
