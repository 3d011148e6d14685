package io.ionic.liveupdates

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipFile

object ZipUtility {

    private const val BUFFER_SIZE = 0x1000 // 4 KB buffer size for reading/writing

    /**
     * Extracts a ZIP file to a destination directory using java.util.zip API.
     *
     * @param zipFile The ZIP file to be unzipped.
     * @return the directory the ZIP file was extracted into.
     */
    fun unzip(zipFile: File): File {
        // Create a folder named after the ZIP file
        val targetUnzipDir = File(zipFile.parent, zipFile.nameWithoutExtension)
        // An existing directory is reused, so files there that the ZIP lacks stay in place.
        if (!targetUnzipDir.exists()) {
            targetUnzipDir.mkdir()
        }
        // Closes the archive even when an entry throws.
        ZipFile(zipFile).use { zip ->
            // Iterate through each entry in the ZIP file
            zip.entries().asSequence().forEach { entry ->
                zip.getInputStream(entry).use { input ->
                    val unzippedFilePath = "${targetUnzipDir.path}${File.separator}${entry.name}"

                    // Skip entries that would resolve outside the target directory
                    if (!File(unzippedFilePath).canonicalPath
                            .startsWith(targetUnzipDir.canonicalPath + File.separator)
                    ) {
                        // Leaves only this entry's block, so extraction goes on with the next
                        // entry. The trailing separator stops a sibling matching: for target
                        // /x/bundle, entry ../bundle2/a resolves to /x/bundle2/a, which starts
                        // with /x/bundle but not /x/bundle/.
                        return@use
                    }

                    if (entry.isDirectory) {
                        // If the entry is a directory, create it
                        File(unzippedFilePath).mkdir()
                    } else {
                        // If it's a file, ensure the directory structure exists
                        val parentDir = File(unzippedFilePath).parentFile
                        // An entry's file may come before, or without, its directory entry.
                        if (parentDir?.exists() == false) {
                            File(unzippedFilePath).parentFile?.mkdirs()
                        }
                        // Extract the file
                        extractFile(input, unzippedFilePath)
                    }
                }
            }
        }
        return targetUnzipDir
    }

    /**
     * Extracts a file from the ZIP input stream and writes it to the output path.
     *
     * @param inputStream The input stream from the ZIP file.
     * @param outputPath The path where the file should be written.
     */
    private fun extractFile(inputStream: InputStream, outputPath: String) {
        BufferedOutputStream(FileOutputStream(outputPath)).use { outputStream ->
            val buffer = ByteArray(BUFFER_SIZE)
            var bytesRead: Int
            // -1 marks the end of this entry only, since the stream comes from getInputStream(entry).
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
        }
    }
}
