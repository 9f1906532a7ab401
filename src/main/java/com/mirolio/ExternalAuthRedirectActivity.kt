/*
 * Acts as a pass-through entry point: onCreate reads the incoming intent's URI and hands it to
 * forwardToMainActivity, which wraps it in an ACTION_VIEW intent for MainActivity.
 */
package com.mirolio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import uk.co.tellelio.kindlefire.ui.MainActivity

/**
 * Receives an external authentication redirect, forwards its URL to MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP, and finishes right away.
 */
class ExternalAuthRedirectActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val redirect = intent?.data

    if (redirect == null) {
      Log.w(TAG, "External auth redirect arrived without a URL; nothing to forward")
    } else {
      // Logs only the scheme and host, leaving the path and query out of the log.
      Log.i(TAG, "Forwarding external auth redirect: ${redirect.scheme}://${redirect.host}")
      forwardToMainActivity(redirect)
    }

    // Runs on both branches, including after a failed launch, so this activity always closes
    // itself.
    finish()
  }

  private fun forwardToMainActivity(redirect: Uri) {
    try {
      Intent(this, MainActivity::class.java).apply {
        action = Intent.ACTION_VIEW
        data = redirect
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      }.also { startActivity(it) }
    } catch (error: Exception) {
      // Launch failures are logged rather than rethrown, so onCreate still reaches finish().
      Log.e(TAG, "Could not forward the external auth redirect to MainActivity", error)
    }
  }

  private companion object {
    const val TAG = "ExternalAuthRedirect"
  }
}
