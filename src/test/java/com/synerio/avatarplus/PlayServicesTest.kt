/*
 * Two classes cover the Play services calls: one on the bare Robolectric device, where the
 * services are missing, and one where shadows replace GoogleApiAvailability and
 * AdvertisingIdClient so they report success.
 */
package com.synerio.avatarplus

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayServicesTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun missingPlayServicesShowTheirDialogOnTheActivity() {
        assertEquals("success: false", activity.call("isGooglePlayServicesAvailable", mapOf("showDialog" to true)))
        // The dialog is owned by the activity itself, not the application context.
        assertSame(activity, ShadowDialog.getLatestDialog().ownerActivity)
    }

    @Test
    fun advertisingIdFailsOnThisDevice() {
        // The error reply, too, comes on the main thread.
        assertEquals("error: GooglePlayServicesNotAvailableException: null", activity.call("getAdvertisingId"))
    }

}

/** Play services answered as on a device that has them: the shadows stand for the whole class. */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.google.android.gms"],
    shadows = [PlayServicesUsableTest.ShadowAvailable::class, PlayServicesUsableTest.ShadowAdvertisingIdClient::class]
)
class PlayServicesUsableTest {
    /**
     * Built under the Config below, so the shadows are already in place when the plugin first
     * calls into gms.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun usablePlayServicesAnswerTrueWithNoDialog() {
        // With showDialog set, a usable result still shows no dialog.
        assertEquals("success: true", activity.call("isGooglePlayServicesAvailable", mapOf("showDialog" to true)))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun advertisingIdComesBackOnTheUiThread() {
        // The reply carries the fixed id the shadow returns.
        assertEquals("success: ad-id-1", activity.call("getAdvertisingId"))
    }

    /**
     * Only this one method is replaced; instrumentedPackages lets Robolectric apply shadows to
     * classes in the gms package.
     */
    @Implements(GoogleApiAvailability::class)
    class ShadowAvailable {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @Implements(AdvertisingIdClient::class)
    class ShadowAdvertisingIdClient {
        companion object {
            /**
             * JvmStatic puts a real static method on the shadow, matching the static library
             * method it replaces.
             */
            @JvmStatic
            @Implementation
            fun getAdvertisingIdInfo(context: Context) = AdvertisingIdClient.Info("ad-id-1", false)
        }
    }
}
