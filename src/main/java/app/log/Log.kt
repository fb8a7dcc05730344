/*
 * Logs any value, including null as the text null, at info level only while
 * ImageCompressPlugin.showLog is true.
 */
package app.log

import android.util.Log
import app.ImageCompressPlugin

fun Any.log(log: Any?) {
    if (ImageCompressPlugin.showLog) {
        Log.i("flutter_image_compress", log.toString() )
    }
}
