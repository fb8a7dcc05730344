/*
 * Bridges one Flutter method channel to four native actions, chosen by method name in
 * onMethodCall. The context is captured when the engine attaches and cleared when it detaches. The
 * activity field follows full attach and detach only. Slow work leaves the main thread: album
 * saving runs on the AsyncTask pool and replies through SaveCallback, and the advertising ID
 * lookup runs on a new thread.
 */
package com.synerio.avatarplus.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Serves the common channel: advertising ID, Play Services check, album saving and the store page.
 * It uses the application context for work and the activity for dialogs.
 */
class AvatarPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Dart must call this exact channel name for its calls to reach onMethodCall.
     */
    private val channelName = "com.vidavatar.plugins.common"

    private var appContext: Context? = null
    private var activity: Activity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        appContext = flutterPluginBinding.applicationContext

        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, channelName)
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appContext = null
    }

    /**
     * An unknown method name is answered with notImplemented, which Flutter reports on the Dart
     * side as a missing plugin.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getAdvertisingId" -> fetchAdvertisingId(result)
            "isGooglePlayServicesAvailable" -> checkPlayServices(call, result)
            "saveAlbum" -> saveAlbum(call, result)
            "gotoAppStore" -> openPlayStore(appContext!!, result)
            else -> result.notImplemented()
        }
    }

    private fun openPlayStore(context: Context, result: Result) {
        val url = "https://play.google.com/store/apps/details?id=com.synerio.avatarplus"
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is required because an application context, not an activity, starts this
            // view intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            result.success(null)
        } catch (e: Exception) {
            // A failure such as no app to handle the intent is returned with the exception's
            // simple class name as the error code. The other error replies follow the same
            // pattern.
            result.error(e.javaClass.simpleName, e.message, null)
        }
    }


    private fun saveAlbum(call: MethodCall, result: Result) {
        val albumName: String? = call.argument("albumName")
        val path: String? = call.argument("filePath")

        // No reply is sent here; SaveCallback answers later from onPostExecute.
        // THREAD_POOL_EXECUTOR lets several saves run in parallel instead of on the serial default
        // executor.
        val task = AlbumSaveTask(appContext!!, albumName, path, SaveCallback(result))
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    //To check if Google Play Services is up to date on this machine
    private fun checkPlayServices(call: MethodCall, result: Result) {
        // Comparing with true treats a missing or null showDialog as false.
        val showDialog = call.argument<Boolean>("showDialog") == true

        val googleApi = GoogleApiAvailability.getInstance()
        val resultCode = googleApi.isGooglePlayServicesAvailable(appContext)

        // The error dialog needs an activity, so without one only the boolean is returned. The
        // reply is true only for SUCCESS, so a result such as SERVICE_VERSION_UPDATE_REQUIRED
        // gives false.
        if (resultCode != ConnectionResult.SUCCESS
            && showDialog
            && activity != null
        ) {
            googleApi.showErrorDialogFragment(activity, resultCode, REQUEST_CODE)
        }

        result.success(resultCode == ConnectionResult.SUCCESS)
    }

    private fun fetchAdvertisingId(result: Result) {
        // getAdvertisingIdInfo blocks and is not allowed on the main thread, so it runs on a
        // worker thread. Both replies are posted to the main thread, where channel replies belong.
        val mainThread = Handler(Looper.getMainLooper())
        Thread {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext!!)
                val id = adInfo.id
                mainThread.post {
                    result.success(id)
                }
            } catch (e: Exception) {
                mainThread.post { result.error(e.javaClass.simpleName, e.message, null) }
            }
        }.start()
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Config-change detach and reattach leave the activity field untouched.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}


    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * Turns each TaskResult into exactly one channel reply. The !! relies on a failed TaskResult
     * always carrying a non-null error.
     */
    private class SaveCallback(private val result: Result) : AlbumSaveTask.TaskCallback {
        override fun onTaskComplete(taskResult: AlbumSaveTask.TaskResult) {
            if (taskResult.isSuccess) {
                result.success(taskResult.albumPath)
            } else {
                val e: Exception = taskResult.error!!
                result.error(e.javaClass.simpleName, e.message, null)
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 1000
    }

}
