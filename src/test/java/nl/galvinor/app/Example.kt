/*
 * Runs MainActivity under Robolectric against the recording Browser service, which the constructor
 * registers as web handler and custom tabs service. page plays the page through the session
 * callback. find delivers one scan result to each registered scan callback. run checks the whole
 * round trip by the launched URL and the recorded calls.
 */
package nl.galvinor.app

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.*
import android.content.*
import android.content.pm.*
import androidx.browser.customtabs.*
import browser.Browser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The host's part; BridgeTest runs it too.
@RunWith(RobolectricTestRunner::class)
open class Example {
    val app = RuntimeEnvironment.getApplication()
    val browser = Robolectric.setupService(Browser::class.java)

    init {
        val name = ComponentName(app, Browser::class.java)
        // The handler is in the app's own package, where the Browser service is also registered,
        // so the provider lookup finds it.
        val view = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app.packageName } }
        shadowOf(app.packageManager).run {
            addResolveInfoForIntent(Intent.parseUri("http://", 0), view)
            addServiceIfNotPresent(name)
            addIntentFilterForService(name, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        }
        // Binding that component hands back this Browser's binder, so its calls and session are
        // the ones the test reads.
        shadowOf(app).setComponentNameAndServiceForBindService(name, browser.onBind(null))
    }

    /**
     * Runs queued main-thread work, and delayed work due within the given seconds.
     */
    fun idle(seconds: Long = 0) = shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(seconds))

    fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    // Plays the page: a message, or with none a finished load.
    fun page(message: String? = null) {
        val page = browser.session!!.callback!!
        message?.let { page.onPostMessage(it, null) } ?: page.onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null)
        idle()
    }

    fun find() {
        val record = ScanRecord.parseFromBytes(byteArrayOf(7, 9) + "Sensor".toByteArray())
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, 0, 0)
        // Only callbacks still registered are called, so after stop this reaches none.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, result) }
        idle()
    }

    @Test
    fun run() {
        val activity = start()
        val twa = shadowOf(activity.get()).nextStartedActivity
        println("TWA: $twa at ${twa.data}")
        page()
        println("browser: ${browser.calls}")
        page("""{"type":"scan"}""")
        find()
        println("page: ${browser.calls.last()}")
        page("""{"type":"stop"}""")
        page("""{"type":"other"}""")
        find()
        activity.destroy()
        // Only one device message means the find after stop sent nothing, and the unknown type
        // changed nothing.
        assertEquals(listOf(BuildConfig.ORIGIN, "warmup", "channel", """{"type":"device","address":"00:11:22:33:44:55","name":"Sensor"}"""), listOf(twa.dataString) + browser.calls)
    }
}
