/*
 * Copies a local image or video file into the device media library on a background thread and
 * reports the outcome through a callback. doInBackground takes the display name and MIME type from
 * the path. It then either reuses an existing media entry with the same name and type, or inserts
 * a new row and streams the file's bytes into it. The new row goes under a DCIM relative path from
 * Android Q, or under an app-specific pictures directory below it. Every thrown or detected
 * failure becomes an error TaskResult, which onPostExecute hands to the callback on the main
 * thread unless the task was cancelled.
 */
package com.synerio.avatarplus.plugin

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.synerio.avatarplus.R
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.FileNameMap
import java.net.URLConnection
import java.util.concurrent.atomic.AtomicReference

/**
 * The constructor accepts null albumName and filePath; doInBackground rejects them later as an
 * error result.
 */
class AlbumSaveTask(
    context: Context,
    private val albumName: String?,
    private val filePath: String?,
    private val callback: TaskCallback?
) : AsyncTask<Void, Void, AlbumSaveTask.TaskResult?>() {

    /**
     * Filled once in init from the constructor argument; doInBackground returns a null result if
     * it reads null.
     */
    private val contextRef: AtomicReference<Context>

    interface TaskCallback {
        fun onTaskComplete(taskResult: TaskResult)
    }

    /**
     * Exactly one of error and albumPath is non-null, because each public constructor sets success
     * from which of the two it receives.
     */
    class TaskResult {
        private val success: Boolean
        val error: Exception?
        val albumPath: String?

        constructor(error: Exception) : this(false, error, null)

        constructor(albumPath: String) : this(true, null, albumPath)

        val isSuccess: Boolean
            get() = success

        private constructor(success: Boolean, error: Exception?, albumPath: String?) {
            this.success = success
            this.error = error
            this.albumPath = albumPath
        }
    }

    init {
        contextRef = AtomicReference(context)
    }

    /**
     * onPostExecute runs on the main thread after doInBackground. A cancelled task or a null
     * result invokes no callback.
     */
    override fun onPostExecute(taskResult: TaskResult?) {
        super.onPostExecute(taskResult)
        if (isCancelled) {
            return
        }
        taskResult?.let {
            callback?.onTaskComplete(it)
        }
    }

    override fun doInBackground(vararg voids: Void?): TaskResult? {
        try {
            // These throws are not propagated; the catch at the end turns them into an error
            // result.
            if (albumName == null) {
                throw IllegalArgumentException("albumName is not null")
            }

            if (filePath == null) {
                throw IllegalArgumentException("filePath is not null")
            }

            val context: Context = contextRef.get() ?: return null

            //生成原图名称
            val index = filePath.lastIndexOf(File.separatorChar) + 1
            // The name is the part after the last separator, so /data/x/photo.jpg gives photo.jpg.
            // With no separator, lastIndexOf gives -1, index becomes 0, and the whole path is
            // used.
            val srcFile = filePath.substring(index)

            //获取文件类型
            val mimeType: String = getMimeType(srcFile)
            var albumPath: String? = null
            var error: Exception? = null

            val resolver = context.contentResolver

            //获取媒体库基础Uri地址
            val baseUri: Uri
            // The MIME prefix picks the collection: video/mp4 goes to Video and image/png to
            // Images. Any other type returns a file_type_error result before any query runs.
            if (mimeType.startsWith("video")) {
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if (mimeType.startsWith("image")) {
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                error = Exception(context.getString(R.string.file_type_error))
                return TaskResult(error)
            }

            //生成查询条件
            val projection = arrayOf(MediaStore.Images.Media._ID)
            // An entry matches only when both its MIME type and display name equal the source
            // file's; the same name with another type counts as a new file.
            val selection =
                MediaStore.Images.Media.MIME_TYPE + "=? and " + MediaStore.Images.Media.DISPLAY_NAME + "=?"
            val selectionArgs = arrayOf(mimeType, srcFile)

            //查询文件是否存在
            val cursor =
                resolver.query(baseUri, projection, selection, selectionArgs, null)

            // On a match, the base URI plus the row id (for example …/images/media/42) is returned
            // at once and nothing is copied. Saving the same name twice therefore yields the first
            // entry.
            cursor?.let {
                //如果存在直接赋值到Uri
                if (it.moveToFirst()) {
                    val idColumn = it.getColumnIndex(MediaStore.Images.Media._ID)
                    val id = it.getInt(idColumn)
                    albumPath = baseUri.buildUpon().appendPath(
                        id.toString()
                    ).build().toString()
                    it.close()
                    return albumPath?.let { TaskResult(it) }
                }
                it.close()
            }

            //构建插入到媒体数据库的数据
            val newValues = ContentValues()
            // TITLE and DISPLAY_NAME both take the file name. SIZE takes the source length in
            // bytes, which File.length reports as 0 for a missing file.
            newValues.put(MediaStore.Images.Media.TITLE, srcFile)
            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, srcFile)
            newValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType)

            newValues.put(MediaStore.MediaColumns.SIZE, File(filePath).length())

            //兼容Android Q
            //高于Android Q，仅需要指定相对路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the entry is placed at DCIM/albumName, relative to shared
                // storage.
                newValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM + File.separator + albumName
                )
            } else {
                //低于Android Q 需要指定绝对路径
                val path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    ?.absolutePath + File.separator + albumName

                // Below Q the album directory is created when missing, because DATA names a file
                // inside it.
                val appDir = File(path)
                if (!appDir.exists()) {
                    appDir.mkdirs()
                }
                newValues.put(MediaStore.MediaColumns.DATA, appDir.absolutePath + File.separator + srcFile)
            }

            //向媒体库插入数据
            val uri = resolver.insert(baseUri, newValues)

            //如果插入失败，返回为null
            if (uri == null) {
                // A null URI means the resolver did not insert the row, so no bytes have been
                // written yet.
                error = Exception(context.getString(R.string.insert_failed))
                return TaskResult(error)
            }

            //将源文件写入
            val outputStream = resolver.openOutputStream(uri)
            if (outputStream == null) {
                error = Exception(context.getString(R.string.album_open_failed))
                return TaskResult(error)
            } else {
                // The source is streamed into the new row; an IOException during the copy is
                // caught below and returned as the error result.
                val fileInputStream = FileInputStream(filePath)
                copyStream(fileInputStream, outputStream)
                fileInputStream.close()
                outputStream.close()
                albumPath = uri.toString()
                //通知媒体库刷新
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        uri
                    )
                )
            }

            if (albumPath != null) {
                return TaskResult(albumPath)
            } else {
                if (error == null) {
                    error = Exception(context.getString(R.string.save_failed))
                }
                return TaskResult(error)
            }
        } catch (e: Exception) {
            // Any exception, including the argument checks, is printed and returned as the error
            // result instead of escaping the task.
            e.printStackTrace()
            return TaskResult(e)
        }
    }

    /**
     * The content type is looked up from the file extension through the JDK file-name map, so
     * photo.png gives image/png.
     */
    private fun getMimeType(fileName: String): String {
        val fileNameMap: FileNameMap = URLConnection.getFileNameMap()
        return fileNameMap.getContentTypeFor(fileName)
    }

    /**
     * 复制流
     *
     * @param from
     * @param to
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun copyStream(from: InputStream, to: OutputStream) {
        val buf = ByteArray(4096)
        var len: Int
        while (true) {
            // read returns -1 at end of stream and may fill fewer than 4096 bytes, so each pass
            // writes only len bytes.
            len = from.read(buf)
            if (len == -1) {
                break
            }
            //向媒体库中写入数据
            to.write(buf, 0, len)
        }

        // Flushes before the caller closes the stream, so the last partial chunk reaches the media
        // library.
        to.flush()
    }
}
