/*
 * Lets someone try common-channel calls from the command line without writing a test, with all
 * output going to stdout.
 */
package com.synerio.avatarplus

import android.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start, not a test (Surefire's patterns leave it out): builds MainActivity as Android
 * would, sends each call of -Dcalls ("method key=value ...", separated by ';') on the common
 * channel, and prints each reply, then the activities that the app started and the dialog it shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // An unset or empty property yields no calls, and blank pieces from stray ';' are dropped.
        for (line in System.getProperty("calls", "").split(';').filter { it.isNotBlank() }) {
            val words = line.trim().split(Regex("\\s+"))
            // A word without '=' maps to itself as both key and value, since substringBefore and
            // substringAfter return the whole string when '=' is missing; a repeated key keeps its
            // last value.
            val arguments = words.drop(1).associate {
                val value = it.substringAfter('=')
                // Only exact "true" or "false" become Booleans; everything else, numbers too,
                // stays a String.
                it.substringBefore('=') to (value.toBooleanStrictOrNull() ?: value)
            }
            println("${line.trim()} -> ${activity.call(words[0], arguments, 3000)}")
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // generateSequence stops at the first null, so every recorded start is printed in order.
        generateSequence { app.nextStartedActivity }.forEach { println("started: ${it.action} ${it.data} flags=0x${Integer.toHexString(it.flags)}") }
        // Only the latest dialog prints, showing an AlertDialog's message and any other dialog's
        // toString.
        ShadowDialog.getLatestDialog()?.let { dialog ->
            println("dialog: " + ((dialog as? AlertDialog)?.let { shadowOf(it).message } ?: dialog))
        }
    }
}
