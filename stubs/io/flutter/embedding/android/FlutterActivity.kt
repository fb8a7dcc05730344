// Stand-in for Flutter's embedding, which no registry here serves: only what the app calls and what
// the host does for it.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

/**
 * Makes the engine on create, lets the subclass configure it, then hands this activity to the
 * plugins; on destroy the plugins are detached again.
 */
open class FlutterActivity : Activity() {

    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.plugins.attachToActivity(this)
    }

    /**
     * The empty default registers nothing, unlike Flutter, whose default registers the generated
     * plugins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        flutterEngine?.plugins?.removeAll()
        flutterEngine = null
        super.onDestroy()
    }
}
