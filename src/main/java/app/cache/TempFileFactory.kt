/*
 * Returns a File with a random UUID name inside the app cache directory, without creating it on
 * disk.
 */
package app.cache

import android.content.Context
import java.io.File
import java.util.UUID

object TempFileFactory {
    fun createTempFile(context: Context): File =
        File(context.cacheDir, UUID.randomUUID().toString())
}
