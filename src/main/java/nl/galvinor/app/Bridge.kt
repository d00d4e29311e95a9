package nl.galvinor.app

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.google.androidbrowserhelper.trusted.TwaLauncher
import org.json.JSONObject

// Connects the page to the Bluetooth code by way of a Custom Tabs message
// channel. The browser's callbacks are moved to the main thread, where all
// shared state is read and written. The channel request is re-sent up to
// Retries times if no message arrives.
object Bridge {

    private const val Tag = "Bridge"
    private const val RetryMs = 3000L
    private const val Retries = 3

    private val main = Handler(Looper.getMainLooper())
    private val origin: Uri = Uri.parse("https://pwa.example")
    // Open launchers, newest last.
    private val launchers = ArrayList<TwaLauncher>()
    // Held so unbindService gets the instance that was bound.
    private var warm: CustomTabsServiceConnection? = null
    // Set once a message arrives on the channel; stops further retries.
    private var heard = false
    private var retried = 0

    fun add(context: Context, launcher: TwaLauncher) {
        launchers.add(launcher)
        val provider = launcher.getProviderPackage() ?: return
        // Only one binding exists, made to the first launcher's provider that binds.
        if (warm != null) return
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0L)
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
        // Bound only to keep the browser's service warm while launchers are open.
        if (CustomTabsClient.bindCustomTabsService(context.applicationContext, provider, connection)) {
            warm = connection
        }
    }

    fun remove(context: Context, launcher: TwaLauncher) {
        launchers.remove(launcher)
        // Nothing was bound, so there is nothing to release.
        val connection = warm ?: return
        if (launchers.isEmpty()) {
            context.applicationContext.unbindService(connection)
            warm = null
        }
    }

    private fun session(): CustomTabsSession? {
        // The newest launcher's session is used; older ones are ignored.
        val launcher = launchers.lastOrNull() ?: return null
        return try {
            val field = TwaLauncher::class.java.getDeclaredField("mSession")
            field.isAccessible = true
            field.get(launcher) as CustomTabsSession?
        } catch (e: Exception) {
            // The session is private with no accessor in this library; a reflection
            // miss yields no session rather than a crash.
            null
        }
    }

    val callback: CustomTabsCallback = object : CustomTabsCallback() {
        override fun onMessageChannelReady(extras: Bundle?) {
            // The channel opened; re-request it later unless a message arrives first.
            main.post {
                // Cleared on each new channel so a message from an earlier channel cannot stop
                // retries for this one.
                heard = false
                // Keeps only one retry pending when channels open in quick succession.
                main.removeCallbacks(retry)
                main.postDelayed(retry, RetryMs)
            }
        }

        override fun onPostMessage(message: String, extras: Bundle?) {
            main.post {
                heard = true
                Ble.handle(message)
            }
        }

        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            // Each finished page load requests a fresh channel.
            if (navigationEvent == CustomTabsCallback.NAVIGATION_FINISHED) {
                main.post {
                    // Each page load starts with the full Retries allowance.
                    retried = 0
                    request()
                }
            }
        }
    }

    private val retry = Runnable {
        // Runs on the main thread. Gives up once a message has arrived or after Retries
        // re-requests; with 3 tries and 3000 ms, that is at most three extra requests per page
        // load.
        if (heard || retried >= Retries) return@Runnable
        retried++
        request()
    }

    private fun request() {
        // Success is reported separately through onMessageChannelReady.
        session()?.requestPostMessageChannel(origin, origin, Bundle())
    }

    // Posts the message to the newest launcher's session on the main thread.
    fun send(message: JSONObject) {
        // Serialized now, so later changes to the object do not alter what is sent.
        val text = message.toString()
        main.post {
            // With no open launcher or no session, the message is dropped.
            session()?.postMessage(text, null)
        }
    }
}
