package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

public abstract class ZipFiles {
    public static ZipFile open(File file, Charset charset) throws IOException {
        // The charset decodes entry names and comments, and the caller must close the returned
        // ZipFile.
        return new ZipFile(file, charset);
    }

    /**
     * Opens a {@link ZipFile} by name with a given charset.
     */
    public static ZipFile openZipFile(String name, Charset charset) throws IOException {
        // The charset decodes entry names and comments; callers must close it.
        return new ZipFile(name,charset);
    }
}
