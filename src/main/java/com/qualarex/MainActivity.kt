package com.qualarex

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "qualaRex"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    // The rewrite runs before super.onCreate so that anything reading the launch intent during
    // startup sees the VIEW form with a data URI, not the SEND form.
    normalizeIncomingIntent(intent)
    super.onCreate(savedInstanceState)
  }

  override fun onNewIntent(intent: Intent) {
    normalizeIncomingIntent(intent)
    super.onNewIntent(intent)
    // Replaces the stored intent so later getIntent() calls return this one instead of the
    // original launch intent.
    setIntent(intent)
  }

  private fun normalizeIncomingIntent(intent: Intent?) {
    // Only SEND intents carrying a Uri stream are rewritten; all other intents pass through
    // unchanged.
    if (intent == null || Intent.ACTION_SEND != intent.action) return
    val streamUri = getStreamUri(intent) ?: return
    intent.action = Intent.ACTION_VIEW
    intent.data = streamUri
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
  }

  private fun getStreamUri(intent: Intent): Uri? {
    // The typed overload exists from API 33. Both branches yield null when the extra is absent or
    // not a Uri.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
    } else {
      @Suppress("DEPRECATION")
      intent.getParcelableExtra(Intent.EXTRA_STREAM)
    }
  }
}
