// A plain stand-in for AdMob: no ad network is asked.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
  /**
   * Empty here, while AdMob's initialize starts its SDK.
   */
  fun initialize(context: Context) {}
}

class AdRequest {
  class Builder {
    fun build() = AdRequest()
  }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class FullScreenContentCallback {
  open fun onAdDismissedFullScreenContent() {}

  open fun onAdFailedToShowFullScreenContent(error: AdError) {}

  open fun onAdShowedFullScreenContent() {}
}
