// Stand-in for Flutter's embedding, which no registry here serves: only what the app calls and what
// the host does for it.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

/** Attaches each added plugin to the engine, and the activity-aware ones to the activity. */
class PluginRegistry(applicationContext: Context, binaryMessenger: BinaryMessenger) {
    private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()
    private val binding = FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger)

    fun add(plugin: FlutterPlugin) {
        // A repeated class here replaces and re-attaches; Flutter ignores it with a warning.
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
    }

    fun has(pluginClass: Class<out FlutterPlugin>): Boolean = plugins.containsKey(pluginClass)

    fun attachToActivity(activity: Activity) {
        val activityBinding = ActivityPluginBinding(activity)
        // Plugins added afterwards never get the activity here, unlike Flutter.
        plugins.values.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
    }

    fun removeAll() {
        plugins.values.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        plugins.values.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
