/*
 * Checks Bridge's rules beyond Example's run: a message is dropped when no launcher is added, a
 * binding stays while any added launcher remains, and channel requests repeat for each page load.
 */
package nl.galvinor.app

import com.google.androidbrowserhelper.trusted.TwaLauncher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// The rules under Example's round trip.
class BridgeTest : Example() {

    @Test
    fun launchersOpenAndClosed() {
        // With none open, a message is dropped.
        Bridge.send(JSONObject())
        idle()
        val activity = start()
        val last = TwaLauncher(app)
        Bridge.add(app, last)
        activity.destroy()
        // The activity's launcher is gone, yet the still-added one keeps a binding open.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        Bridge.remove(app, last)
        // Removing the last launcher leaves no binding.
        assertEquals(0, shadowOf(app).boundServiceConnections.size)
        // Only warmup was recorded, so the early send never reached the browser.
        assertEquals(listOf("warmup"), browser.calls)
    }

    @Test
    fun channelRetriedThreeTimesPerLoadUntilAMessage() {
        val activity = start()
        repeat(2) { page(); idle(20) }
        page()
        page("{}")
        idle(20)
        activity.destroy()
        // Nine is three loads times three channel requests each.
        assertEquals(9, browser.calls.count { it == "channel" })
    }
}
