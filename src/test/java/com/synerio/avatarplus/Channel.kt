/*
 * Plays the Dart side of the common channel for tests and folds any reply into one comparable
 * string.
 */
package com.synerio.avatarplus

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/**
 * Sends a call on the common channel as the Dart side does, and runs the main looper until the
 * reply comes or [millis] pass. The reply reads "success: value", "error: code: message",
 * "not implemented" or "no reply", with " (off the main thread)" after one sent from another thread.
 */
fun MainActivity.call(method: String, arguments: Map<String, Any> = emptyMap(), millis: Long = 5000): String {
    // Atomic because a handler may reply from a worker thread while this thread polls.
    val reply = AtomicReference<String>()
    fun answer(text: String) =
        reply.set(text + if (Looper.myLooper() == Looper.getMainLooper()) "" else " (off the main thread)")
    flutterEngine!!.dartExecutor.send(
        "com.vidavatar.plugins.common", MethodCall(method, arguments),
        object : MethodChannel.Result {
            override fun success(result: Any?) = answer("success: $result")

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer("error: $errorCode: $errorMessage")

            override fun notImplemented() = answer("not implemented")
        })
    val end = System.currentTimeMillis() + millis
    while (true) {
        // Idling runs work posted to the main looper, which is how replies handed back from
        // background threads arrive.
        shadowOf(Looper.getMainLooper()).idle()
        // Checked after idling, so a reply given at once inside send is caught on the first pass;
        // a timeout gives "no reply".
        if (reply.get() != null || System.currentTimeMillis() > end) return reply.get() ?: "no reply"
        // The short sleep lets background work progress between idles.
        Thread.sleep(10)
    }
}
