package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

/**
 * Opens a {@link ZipFile} by name with a given charset.
 */
public abstract class ZipFiles2 {
    public static ZipFile openZipFile(String name, Charset charset) throws IOException {
        // The charset decodes entry names and comments; callers must close it.
        return new ZipFile(name,charset);
    }
}
