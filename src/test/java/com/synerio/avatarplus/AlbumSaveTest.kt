/*
 * Drives saveAlbum end to end through a started MainActivity: each test writes a file into the
 * cache dir, sends its path on the common channel, then reads the MediaStore row and bytes back
 * through the content resolver. The second test pins the error text, which carries the exception's
 * simple class name and its message.
 */
package com.synerio.avatarplus

import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumSaveTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Arguments travel as a plain map with no codec, so values keep their Kotlin types.
     */
    private fun save(vararg arguments: Pair<String, Any>) = activity.call("saveAlbum", mapOf(*arguments))

    /**
     * Returns the path, not the File, since the channel takes a path string.
     */
    private fun file(name: String, text: String) = File(activity.cacheDir, name).apply { writeText(text) }.path

    @Test
    fun savesIntoTheAlbumAndReusesTheRow() {
        val picture = file("trip.jpg", "jpeg bytes")
        val reply = save("albumName" to "Trips", "filePath" to picture)
        // The success value is the new content URI, which falls under the images collection for a
        // .jpg.
        assertTrue(reply, reply.startsWith("success: ${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/"))
        val uri = Uri.parse(reply.removePrefix("success: "))
        val columns = arrayOf(MediaColumns.DISPLAY_NAME, MediaColumns.MIME_TYPE, MediaColumns.RELATIVE_PATH)
        activity.contentResolver.query(uri, columns, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The row keeps the file name, a MIME type matching the extension, and the album as a
            // folder under DCIM.
            assertEquals(listOf("trip.jpg", "image/jpeg", "DCIM/Trips"), (0..2).map(it::getString))
        }
        assertEquals("jpeg bytes", activity.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) })

        // Saving the same path again gives back the same URI, so no second row is made.
        assertEquals(reply, save("albumName" to "Trips", "filePath" to picture))
        // An .mp4 goes to the video collection instead.
        val video = save("albumName" to "Trips", "filePath" to file("clip.mp4", "mp4 bytes"))
        assertTrue(video, video.startsWith("success: ${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/"))
    }

    @Test
    fun failuresReplyWithTheExceptionClass() {
        val picture = file("a.jpg", "x")
        // A missing argument replies with the null check's own message.
        assertEquals("error: IllegalArgumentException: albumName is not null", save("filePath" to picture))
        assertEquals("error: IllegalArgumentException: filePath is not null", save("albumName" to "A"))
        assertEquals(
            "error: Exception: " + activity.getString(R.string.file_type_error),
            save("albumName" to "A", "filePath" to file("notes.txt", "x"))
        )
        // An extension with no known MIME type ends in a NullPointerException, not the file-type
        // error, so only the prefix is checked.
        val unknown = save("albumName" to "A", "filePath" to file("data.unknownext", "x"))
        assertTrue(unknown, unknown.startsWith("error: NullPointerException"))
    }
}
