/*
 * A Flutter plugin whose hooks do nothing, yet the registry still records it by class, which is
 * how MainActivityTest finds it.
 */
package com.synerio.avatarplus.extra

import io.flutter.embedding.engine.plugins.FlutterPlugin

/** Attached beside AvatarPlugin; it serves no channel of its own. */
class ExtraPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
