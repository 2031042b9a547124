// A plain stand-in for the InMobi SDK: init succeeds for any account id that is not blank.
package com.inmobi.sdk

import android.content.Context
import android.os.Handler
import org.json.JSONObject

object InMobiSdk {
  internal var initialized = false

  fun init(context: Context, accountId: String, consent: JSONObject?, listener: SdkInitializationListener) {
    Handler(context.mainLooper).post {
      initialized = accountId.isNotBlank()
      listener.onInitializationComplete(if (initialized) null else Error("No account id"))
    }
  }

  /**
   * Does nothing here, while InMobi's SDK sets its logging level.
   */
  fun setLogLevel(level: LogLevel) {}

  enum class LogLevel { DEBUG }
}

interface SdkInitializationListener {
  fun onInitializationComplete(error: Error?)
}
