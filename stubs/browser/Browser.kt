// Stand-in for the browser, recording the app's calls; tests play the page through session.
package browser

import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.*

class Browser : CustomTabsService() {
    var session: CustomTabsSessionToken? = null
    val calls = ArrayList<String>()

    // Only records the call and returns true; a real browser also warms up its process.
    override fun warmup(flags: Long) = calls.add("warmup")
    override fun newSession(token: CustomTabsSessionToken) = true.also { session = token }
    override fun requestPostMessageChannel(token: CustomTabsSessionToken, origin: Uri) = calls.add("channel")
        .also { token.callback?.onMessageChannelReady(null) }
    override fun postMessage(token: CustomTabsSessionToken, message: String, extras: Bundle?) =
        RESULT_SUCCESS.also { calls.add(message) }
    override fun mayLaunchUrl(token: CustomTabsSessionToken, url: Uri?, extras: Bundle?, others: List<Bundle>?) = true
    override fun extraCommand(name: String, args: Bundle?): Bundle? = null
    override fun updateVisuals(token: CustomTabsSessionToken, bundle: Bundle?) = true
    override fun validateRelationship(token: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = true
    override fun receiveFile(token: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = false
}
