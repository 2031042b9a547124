/*
 * Runs the startup screen that decides whether the app goes on, sets up a proxy and shows an
 * interstitial ad before opening MainActivity. onCreate sets up the ad SDKs, clears the proxy flag
 * and reads the Firebase key status_7 once. The value "1" shows a blocking update dialog, and
 * anything else calls loadProxy. loadProxy fetches a JSON list of proxies, stores one random entry
 * in UserPreferences and then loads an InMobi interstitial. If InMobi fails, AdMob is tried, and
 * if AdMob fails too, a delayed runnable opens MainActivity.
 */
package acr.browser.lightning

import acr.browser.lightning.preference.UserPreferences
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import java.util.Random
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

  /**
   * Filled by the inject call in onCreate, so it cannot be read before that call.
   */
  @Inject protected lateinit var userPreferences: UserPreferences

  private var textView: TextView? = null

  /**
   * Used only as the wait after an AdMob load fails, before moving on.
   */
  private val SPLASH_DELAY: Long = 1000 // 1 second

  /**
   * Holds the loaded AdMob ad from load until it is dismissed or fails to show, and is then set
   * back to null.
   */
  internal var admobInterstitialAd: InterstitialAd? = null
  private var fInterstitialAd: com.facebook.ads.InterstitialAd? = null
  private var mInterstitialAd: InMobiInterstitial? = null

  private var mDelayHandler: Handler? = null

  /**
   * Counts failed proxy requests and is never reset, so the limit covers the whole life of this
   * activity.
   */
  var retry = 0

  /**
   * Built on the first loadProxy call and reused by every retry.
   */
  private val requestQueue by lazy { Volley.newRequestQueue(applicationContext) }

  /**
   * Checking isFinishing keeps a second MainActivity from starting once this activity is already
   * closing.
   */
  internal val mRunnable: Runnable = Runnable {
    if (!isFinishing) {
      toMainActivity()
    }
  }

  /**
   * Calling finish after startActivity takes the splash off the back stack, so Back from
   * MainActivity does not come back here.
   */
  internal fun toMainActivity() {
    val intent = Intent(applicationContext, MainActivity::class.java)
    startActivity(intent)
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    BrowserApp.getAppComponent().inject(this)
    setContentView(R.layout.activity_splash)
    val consentObject = JSONObject()
    try {
      consentObject.put("gdpr_consent_available", true)
      // Provide 0 if GDPR is not applicable and 1 if applicable
      consentObject.put("gdpr", "0")
      // Provide user consent in IAB format
      consentObject.put("gdpr_consent", "<<consent in IAB format>>")
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    // The listener only logs its result, and loadInmobi does not wait for it.
    InMobiSdk.init(
      this, inmobiAppId(), consentObject,
      object : SdkInitializationListener {
        override fun onInitializationComplete(error: Error?) {
          if (error != null) {
            Log.d("Inmobi_X", "onInitializationComplete failed")
          } else {
            Log.d("Inmobi_X", "onInitializationComplete success")
          }
        }
      }
    )

    //Enable logging for Inmobi
    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)

    textView = findViewById(R.id.textView1)
    textView!!.text = getString(R.string.splash_loading)

    // Cleared first so the proxy counts as on only after loadProxy() has stored a full proxy entry.
    this.userPreferences.setProxyStatus(false)

    // Must be set up before loadInterstitialAdmob can request an ad.
    MobileAds.initialize(this)

    // Created on the main thread in onCreate, so mRunnable runs on the main thread.
    mDelayHandler = Handler()

    val databaseReference= FirebaseDatabase.getInstance().getReference("status_7")
    // Read once, so a later change of status_7 cannot rerun onDataChange.
    databaseReference.addListenerForSingleValueEvent(object : ValueEventListener{
      override fun onCancelled(error: DatabaseError) {
        loadProxy()
      }

      override fun onDataChange(snapshot: DataSnapshot) {
        val result = snapshot.getValue(String::class.java)
        // A missing value reads as null, and null.equals("1") is false, so it goes to loadProxy().
        if(result.equals("1")) {
          showUpdateDialog()
        }
        else {
          loadProxy()
        }
      }
    })
  }

  /**
   * The dialog cannot be cancelled, so the user must pick Update or Exit. Neither button leads to
   * loadProxy or MainActivity.
   */
  private fun showUpdateDialog() {
    val builder = AlertDialog.Builder(this)
    builder.setTitle("Update Available !")
    builder.setMessage("Pembaruan aplikasi telah tersedia.\nUpdate sekarang")
    builder.setCancelable(false)

    builder.setPositiveButton(
      "Update"
    ) { _, _ -> update() }
    builder.setNegativeButton(
      "Exit"
    ) { _, _ -> finish() }
    builder.show()
  }
  private fun update() {
    // The reform_7 value is read once and opened as a link in an ACTION_VIEW intent.
    val databaseReference= FirebaseDatabase.getInstance().getReference("reform_7")
    databaseReference.addListenerForSingleValueEvent(object : ValueEventListener{
      override fun onCancelled(error: DatabaseError) {

      }

      override fun onDataChange(snapshot: DataSnapshot) {
        val result = snapshot.getValue(String::class.java)
        val uri = Uri.parse(result)
        val intent = Intent(Intent.ACTION_VIEW,uri)
        startActivity(intent)
      }
    })
  }

  private fun loadProxy() {
    // Volley delivers both callbacks on the main thread, so they can touch preferences and start
    // activities directly.
    val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, proxyUrl(), null, {
      try {
        it.run {
          // Pick a random proxy server from the list
          val i = Random().nextInt(this.length())
          val res = this.getJSONObject(i)
          val host = res.getString("host")
          userPreferences.setProxyHost(host)
          val port = res.getString("port")
          // A port that is not a number throws NumberFormatException here. The catch below then
          // logs it, and the proxy flag stays off.
          userPreferences.setProxyPort(port.toInt())
          val password = res.getString("password")
          userPreferences.setProxyPassword(password)
          userPreferences.setProxyStatus(true)
          // loadInmobi runs inside this try, so an exception it throws is also logged by the catch
          // below.
          loadInmobi()
        }
      } catch (e: Exception) {
        Log.d("Fabrikam","Error ngab "+e)
      }
    }, {
      Log.i("SERVER_" , it.toString())
      // Each failure schedules another request until retry reaches 3. For example, failures at
      // retry 0, 1 and 2 send three more requests, four in all. A fourth failure shows the toast
      // and stops there.
      if(retry < 3)
      {
        retry++
        loadProxy()
        Log.d("RETRY_" , "loadProxy: "+retry)
      }
      else
      {
        Toast.makeText(this , "VPN Connection Failed!" , Toast.LENGTH_LONG).show()
      }
    })
    requestQueue.add(jsonArrayRequest)
  }

  private fun loadAds() {
    toMainActivity()

  }

  private fun loadInmobi() {
    // The placement id comes from native code as a string and is parsed to Long.
    mInterstitialAd = InMobiInterstitial(this, inmobiInterstitialId().toLong(), object :
      InterstitialAdEventListener() {

      override fun onAdLoadSucceeded(ad: InMobiInterstitial) {
        super.onAdLoadSucceeded(ad)
        Log.d("Inmobi_X", "onAdLoadSucceeded")
        // Shows the ad only when the SDK reports it ready. Otherwise nothing further happens from
        // this callback.
        if (ad.isReady) {
          ad.show()
        }
      }

      override fun onAdDisplayed(ad: InMobiInterstitial) {
        super.onAdDisplayed(ad)
        Log.d("Inmobi_X", "onAdDisplayed")
      }

      override fun onAdReceived(ad: InMobiInterstitial) {
        super.onAdReceived(ad)
        Log.d("Inmobi_X", "onAdReceived")
      }

      override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        super.onAdLoadFailed(ad, status)
        Log.d(
          "Inmobi_X",
          "onAdLoadFailed " + status.getMessage() + " " + ad.getCreativeId()
        )
        // Falls back to AdMob only when the InMobi ad fails to load.
        loadInterstitialAdmob()
      }

      override fun onAdDismissed(ad: InMobiInterstitial) {
        super.onAdDismissed(ad)
        Log.d("Inmobi_X", "onAdDismissed")
        // Leaving the splash waits until the user closes the InMobi ad.
        toMainActivity()
      }

    })
    mInterstitialAd!!.load()
  }

  private fun loadInterstitialAdmob() {
    val adRequest = AdRequest.Builder().build()
    InterstitialAd.load(
      this, admobUrl(), adRequest, object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
          Log.d("admob", adError.toString())
          admobInterstitialAd = null
          // Without an ad, MainActivity opens after SPLASH_DELAY, 1000 ms, through mRunnable.
          mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
          admobInterstitialAd = interstitialAd
          admobInterstitialAd?.let {
            // The callback is attached before show, so dismissal and show failure both reach
            // toMainActivity.
            it.fullScreenContentCallback = object: FullScreenContentCallback() {
              override fun onAdDismissedFullScreenContent() {
                admobInterstitialAd = null
                toMainActivity()
              }

              override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Log.d("admob", error.message)
                admobInterstitialAd = null
                toMainActivity()
              }

              override fun onAdShowedFullScreenContent() {
                Log.d("admob", "shown")
              }
            }
          }
          Log.d("admob", "adLoaded")
          admobInterstitialAd?.show(this@SplashActivity)
        }
      }
    )
  }

  override fun onDestroy() {
    // Removing the pending runnable stops it from firing after this activity is destroyed.
    if (mDelayHandler != null) {
      mDelayHandler!!.removeCallbacks(mRunnable)
    }
    super.onDestroy()
  }

  /**
   * These are implemented in native-lib. The companion object loads that library when the class is
   * first initialised, before any of them can be called.
   */
  external fun proxyUrl(): String
  external fun inmobiAppId(): String
  external fun inmobiInterstitialId(): String
  external fun fanInterstitialSplashId(): String
  external fun admobUrl(): String
  companion object {
    init {
      System.loadLibrary("native-lib")
    }
  }

}
