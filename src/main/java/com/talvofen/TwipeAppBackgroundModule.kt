package com.talvofen

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Exposes six start and end functions to JavaScript as TwipeAppBackground; on this platform each
 * call returns immediately and keeps no state, so calls in any order are accepted.
 */
class TwipeAppBackgroundModule : Module() {
  // The definition consists of components that describe the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Name that JavaScript uses to refer to the module: `requireNativeModule('TwipeAppBackground')`.
    Name("TwipeAppBackground")

    Function("startBackgroundTask") {
      // Empty function
    }

    Function("endBackgroundTask") {
      // Empty Function
    }

    Function("startDownloadBackgroundTask") {
      // Empty function
    }

    Function("endDownloadBackgroundTask") {
      // Empty Function
    }

    Function("startAutomaticDownloadBackgroundTask") {
      // Empty Function
    }

    Function("endAutomaticDownloadBackgroundTask") {
      // Empty Function
    }
  }
}
