// A plain stand-in for InMobi's interstitial listener.
package com.inmobi.ads.listeners

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial

/**
 * Declares only five of InMobi's listener callbacks.
 */
abstract class InterstitialAdEventListener {
  open fun onAdLoadSucceeded(ad: InMobiInterstitial) {}

  open fun onAdDisplayed(ad: InMobiInterstitial) {}

  open fun onAdReceived(ad: InMobiInterstitial) {}

  open fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {}

  open fun onAdDismissed(ad: InMobiInterstitial) {}
}
