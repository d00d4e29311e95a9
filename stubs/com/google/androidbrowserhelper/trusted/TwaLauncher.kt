// Stand-in for androidbrowserhelper's TwaLauncher: the served 2.0.0 takes no callback.
package com.google.androidbrowserhelper.trusted

import android.content.*
import androidx.browser.customtabs.*
import androidx.browser.trusted.TrustedWebActivityIntentBuilder

class TwaLauncher(private val context: Context) {
    private val provider = CustomTabsClient.getPackageName(context, null)
    // Read by Bridge through reflection.
    private var mSession: CustomTabsSession? = null
    private var connection: CustomTabsServiceConnection? = null

    fun getProviderPackage() = provider

    fun launch(builder: TrustedWebActivityIntentBuilder, callback: CustomTabsCallback) {
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                mSession = client.newSession(callback) ?: return
                builder.build(mSession!!).launchTrustedWebActivity(context)
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
        // With no provider or a failed bind, nothing launches; the library's TwaLauncher instead
        // falls back to opening a browser.
        if (provider != null && CustomTabsClient.bindCustomTabsService(context, provider, connection)) this.connection = connection
    }

    fun destroy() {
        connection?.let { context.unbindService(it) }
    }
}
