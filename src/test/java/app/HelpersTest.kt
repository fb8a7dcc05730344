/*
 * Robolectric tests of two small helpers: the temp-file factory in the cache dir and the log gate
 * driven by the static showLog switch.
 */
package app

import app.cache.TempFileFactory
import app.log.log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun tempFilesAreFreshNamesInTheCacheDirNotCreated() {
        val context = RuntimeEnvironment.getApplication()
        val first = TempFileFactory.createTempFile(context)
        val second = TempFileFactory.createTempFile(context)
        assertNotEquals(first, second)
        // Both files sit directly in the app's cache dir, not in a subfolder.
        assertEquals(listOf(context.cacheDir, context.cacheDir), listOf(first.parentFile, second.parentFile))
        // The factory only picks names, so nothing is written to disk.
        assertFalse(first.exists() || second.exists())
    }

    @Test
    fun logWritesOnlyWhileShowLogIsOn() {
        // Logged while showLog is still false, so it must never reach ShadowLog.
        log("hidden")
        ImageCompressPlugin.showLog = true
        try {
            log("shown")
        } finally {
            // Reset in finally so the static flag cannot leak into later tests in the same JVM if
            // log throws.
            ImageCompressPlugin.showLog = false
        }
        // Only the message texts under the tag are compared, so "hidden" being absent shows the
        // gate held.
        assertEquals(listOf("shown"), ShadowLog.getLogsForTag("flutter_image_compress").map { it.msg })
    }
}
