/*
 * Hosts the Flutter UI and, after the default engine setup, adds the avatar and extra plugins to
 * the same engine so their method channels get registered there.
 */
package com.synerio.avatarplus

import com.synerio.avatarplus.extra.ExtraPlugin
import com.synerio.avatarplus.plugin.AvatarPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(AvatarPlugin())
        flutterEngine.plugins.add(ExtraPlugin())
    }
}
