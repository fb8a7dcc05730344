/*
 * Checks that starting MainActivity puts both plugins in the engine and that two common-channel
 * methods answer as expected on a bare Robolectric device.
 */
package com.synerio.avatarplus

import android.content.Intent
import android.net.Uri
import com.synerio.avatarplus.extra.ExtraPlugin
import com.synerio.avatarplus.plugin.AvatarPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so onCreate has already attached
     * the plugins before any test body runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startAttachesBothPluginsAndTheChannelAnswers() {
        val plugins = activity.flutterEngine!!.plugins
        assertTrue(plugins.has(AvatarPlugin::class.java))
        assertTrue(plugins.has(ExtraPlugin::class.java))
        // This device has no Play services; without showDialog no dialog shows.
        assertEquals("success: false", activity.call("isGooglePlayServicesAvailable"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun gotoAppStoreViewsTheStorePageInANewTask() {
        assertEquals("success: null", activity.call("gotoAppStore"))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store page URL carries the app's package id.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.synerio.avatarplus"), intent.data)
        // Compared with equals, so NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }
}
