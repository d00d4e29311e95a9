/*
 * Launches the page at BuildConfig.ORIGIN as a Trusted Web Activity with Bridge.callback. Its
 * launcher is added to Bridge before launch and removed before the launcher is destroyed.
 */
package nl.galvinor.app

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import com.google.androidbrowserhelper.trusted.TwaLauncher

// Opens the page, joined to the Bridge.
class MainActivity : Activity() {

    private lateinit var launcher: TwaLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch below goes ahead without waiting for the user's answer.
        requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN), 0)
        launcher = TwaLauncher(this)
        Bridge.add(this, launcher)
        launcher.launch(TrustedWebActivityIntentBuilder(Uri.parse(BuildConfig.ORIGIN)), Bridge.callback)
    }

    override fun onDestroy() {
        Bridge.remove(this, launcher)
        launcher.destroy()
        super.onDestroy()
    }
}
