// Stand-in for Flutter's embedding, which no registry here serves: only what the app calls and what
// the host does for it. Calls travel as objects, with no message codec.
package io.flutter.plugin.common

/**
 * argument gives null for non-map arguments here; Flutter throws ClassCastException.
 */
class MethodCall(val method: String, val arguments: Any?) {
    /** The value under [key] when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMethodCallHandler(name, handler)
    }
}

/** Carries the Dart side's calls to the handler set on each channel. */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** The Dart side's part: sends [call] on [channel]; the handler's reply reaches [result]. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // A throwing handler throws out of send; Flutter replies with an error instead.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
