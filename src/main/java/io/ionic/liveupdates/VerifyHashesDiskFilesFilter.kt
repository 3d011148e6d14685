package io.ionic.liveupdates

import java.io.File

/**
 * Filter for disk files.
 *
 * This filter excludes:
 * - Directories
 * - The manifest file itself (live-update-manifest.json)
 */
internal class VerifyHashesDiskFilesFilter(private val updatePath: File) :
    Function1<File, File?> {
    override fun invoke(item: File): File? {
        return when {
            item.isDirectory -> null
            // Exact path match, so only the manifest directly under updatePath is excluded.
            item.path == "${updatePath.path}${File.separator}live-update-manifest.json" -> null
            else -> item
        }
    }
}
