// A plain stand-in for Facebook Audience Network's interstitial: the type only.
package com.facebook.ads

/**
 * No constructor arguments or methods here, unlike Audience Network's class.
 */
class InterstitialAd
