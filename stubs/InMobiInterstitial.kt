// A plain stand-in for InMobi's interstitial: it loads after a successful init with a placement id
// above 0. With no screen, show() reports displayed then dismissed.
package com.inmobi.ads

import android.content.Context
import android.os.Handler
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

class InMobiInterstitial(
  private val context: Context, private val placementId: Long, private val listener: InterstitialAdEventListener
) {
  var isReady = false
    private set

  fun load() {
    Handler(context.mainLooper).post {
      if (InMobiSdk.initialized && placementId > 0) {
        isReady = true
        listener.onAdReceived(this)
        listener.onAdLoadSucceeded(this)
      } else {
        listener.onAdLoadFailed(this, InMobiAdRequestStatus("No fill"))
      }
    }
  }

  fun show() {
    isReady = false
    listener.onAdDisplayed(this)
    listener.onAdDismissed(this)
  }

  /**
   * Always null here, while InMobi gives the id of the loaded ad.
   */
  fun getCreativeId(): String? = null
}

class InMobiAdRequestStatus(private val message: String) {
  fun getMessage() = message
}
