/*
 * Drives SplashActivity against a local HTTP server that serves the proxy list, and against a JSON
 * file read by the database classes. Ad settings are passed in through system properties. Each
 * test calls launch to set the server's reply and the properties, then waits with idleUntil, which
 * alternates real sleeps with main-looper runs so that both the server thread and posted callbacks
 * make progress. Results are read from the shared "settings" preferences, the latest dialog or
 * toast, and the started activities.
 */
package acr.browser.lightning

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration.ofMillis
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
  // The body the server returns; null makes it answer 500 with an empty body.
  private var list: String? = null
  // Written on the server's thread and read on the test thread, hence @Volatile.
  @Volatile private var requests = 0
  // Port 0 lets the system pick a free port, which is later read from server.address.port. The
  // server starts as soon as the test instance is built.
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") {
      requests++
      val body = list.orEmpty().toByteArray()
      it.sendResponseHeaders(if (list == null) 500 else 200, body.size.toLong())
      it.responseBody.use { out -> out.write(body) }
    }
    start()
  }
  private val prefs = getApplication().getSharedPreferences("settings", MODE_PRIVATE)
  private val looper = shadowOf(getMainLooper())
  // One proxy entry inside an unclosed JSON array; tests append more entries or "]" to close it.
  private val entry = """[{"host":"1","port":"1","password":"1"}"""

  // A delay of 0 frees the port at once for the next test instance.
  @After fun stop() = server.stop(0)

  // status_7 "1" brings up the update dialog, and reform_7 is the address that dialog opens.
  // Placement "0" makes the InMobi load fail, because the stub needs an id above 0.
  private fun launch(status: String, list: String?, placement: String = "1", admob: String = "") =
    run {
      this.list = list
      val database = File("target/database.json")
      database.writeText("""{"status_7":"$status","reform_7":"http://127.0.0.1/app"}""")
      mapOf("database" to database.path, "proxyUrl" to "http://127.0.0.1:${server.address.port}/",
        "inmobiAppId" to "1", "inmobiInterstitialId" to placement, "admobUrl" to admob)
        .forEach(System::setProperty)
      // Returns the controller, so tests can call get() or drive pause, stop and destroy.
      buildActivity(SplashActivity::class.java).setup()
    }

  private fun idleUntil(done: () -> Boolean) {
    // Up to 500 rounds of 20 ms of real sleep, about 10 s in all. Each round runs the main-looper
    // tasks already due, without moving its clock.
    repeat(500) { if (done()) return; Thread.sleep(20); looper.idle() }
    fail("timed out")
  }

  // Removes the intent from the queue, so a second call returns the next intent or null.
  private fun started() = shadowOf(getApplication()).nextStartedActivity

  private fun proxyStatus() = prefs.getBoolean("proxyStatus", false)

  @Test fun launchShowsSplashAndClearsProxyStatus() {
    // commit writes synchronously, so the flag is set before the activity starts.
    prefs.edit().putBoolean("proxyStatus", true).commit()
    val splash = launch("0", null).get()
    assertEquals(getApplication().getString(R.string.splash_loading), splash.findViewById<TextView>(R.id.textView1).text)
    assertFalse(proxyStatus())
  }

  // With status "1" the dialog cannot be dismissed. Its positive button opens reform_7 through
  // ACTION_VIEW, and its negative button finishes the activity.
  @Test fun updateGateOpensReformAddressOrExits() {
    val splash = launch("1", "$entry]").get()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text
    assertEquals("Update Available !", title)
    assertFalse(shadowOf(dialog).isCancelable)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Runs the work the click posted before the started intent is read.
    looper.idle()
    val view = started()
    assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/app", view.action to view.dataString)
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
    looper.idle()
    assertTrue(splash.isFinishing)
  }

  // Every field of an entry carries the same digit. If the stored values are host "2", port 2 and
  // password "2", they match, which shows that all three came from one entry.
  @Test fun proxySetUpStoresOneEntryOfTheList() {
    launch("0", """$entry,{"host":"2","port":"2","password":"2"}]""")
    idleUntil(::proxyStatus)
    val host = prefs.getString("proxyHost", "")
    assertEquals(host to host, "${prefs.getInt("proxyPort", 0)}" to prefs.getString("proxyPassword", ""))
  }

  // idleUntil waits for proxyHost to show the list was handled. The 2000 ms that follow cover the
  // 1000 ms delay timed in the failing-ads test.
  @Test fun nonNumericPortLeavesProxyOffWithoutAd() {
    launch("0", """[{"host":"1","port":"x","password":"1"}]""", admob = "ad")
    idleUntil { prefs.contains("proxyHost") }
    looper.idleFor(ofMillis(2000))
    assertFalse(proxyStatus())
    assertNull(started())
  }

  // A 500 reply is retried until four requests have been made, then the toast appears.
  @Test fun failedListIsAskedFourTimes() {
    launch("0", null)
    idleUntil { ShadowToast.getTextOfLatestToast() != null }
    assertEquals("VPN Connection Failed!", ShadowToast.getTextOfLatestToast())
    assertEquals(4, requests)
  }

  @Test fun inmobiOrElseAdmobAdOpensMainActivity() {
    // Placement "1" loads through InMobi. Placement "0" fails there and falls back to AdMob with
    // "ad".
    for ((placement, admob) in listOf("1" to "", "0" to "ad")) {
      val splash = launch("0", "$entry]", placement, admob).get()
      // peek leaves the intent queued so that started() below still returns it.
      idleUntil { shadowOf(getApplication()).peekNextStartedActivity() != null }
      assertEquals(MainActivity::class.java.name, started().component!!.className)
      assertTrue(splash.isFinishing)
    }
  }

  @Test fun failingAdsOpenMainActivityAfterDelayUnlessDestroyed() {
    launch("0", "$entry]", "0")
    idleUntil(::proxyStatus)
    // After 999 ms nothing has started, and 1 ms later MainActivity has: the delay is exactly 1000
    // ms from the moment the proxy is saved.
    looper.idleFor(ofMillis(999))
    assertNull(started())
    looper.idleFor(ofMillis(1))
    assertEquals(MainActivity::class.java.name, started().component!!.className)
    val splash = launch("0", "$entry]", "0")
    idleUntil(::proxyStatus)
    // Destroying the activity before the delay runs out keeps MainActivity from opening.
    splash.pause().stop().destroy()
    looper.idleFor(ofMillis(2000))
    assertNull(started())
  }
}
