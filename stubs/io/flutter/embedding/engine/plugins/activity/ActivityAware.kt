// Stand-in for Flutter's embedding, which no registry here serves: only what the app calls and what
// the host does for it.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}

/**
 * Flutter's binding also takes result and permission listeners.
 */
class ActivityPluginBinding(val activity: Activity)
