// A plain stand-in for AdMob's interstitial: a blank ad unit id fails to load. With no screen, show()
// reports shown then dismissed, or a failure if the activity is finishing.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.google.android.gms.ads.*

class InterstitialAd {
  var fullScreenContentCallback: FullScreenContentCallback? = null

  fun show(activity: Activity) {
    // With no callback set nothing happens here, whereas AdMob still shows the ad.
    val callback = fullScreenContentCallback ?: return
    if (activity.isFinishing) {
      callback.onAdFailedToShowFullScreenContent(AdError("Activity finishing"))
    } else {
      callback.onAdShowedFullScreenContent()
      callback.onAdDismissedFullScreenContent()
    }
  }

  companion object {
    fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
      Handler(context.mainLooper).post {
        if (adUnitId.isBlank()) callback.onAdFailedToLoad(LoadAdError("No ad unit id"))
        else callback.onAdLoaded(InterstitialAd())
      }
    }
  }
}

abstract class InterstitialAdLoadCallback {
  open fun onAdLoaded(interstitialAd: InterstitialAd) {}

  open fun onAdFailedToLoad(adError: LoadAdError) {}
}
