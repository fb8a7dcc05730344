// Stand-in for Flutter's embedding, which no registry here serves: only what the app calls and what
// the host does for it.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.BinaryMessenger

/** Runs no Dart: its executor is the messenger on which the Dart side's calls arrive. */
class FlutterEngine(context: Context) {
    val dartExecutor = BinaryMessenger()
    /**
     * Starts empty; Flutter's engine registers generated plugins itself.
     */
    val plugins = PluginRegistry(context.applicationContext, dartExecutor)
}
