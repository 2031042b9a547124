/*
 * Starts whatever activity the manifest names as the launcher, under Robolectric. It lets the app
 * run for about five seconds, then prints the splash text, the title of the latest dialog, the
 * latest toast and the next activity started.
 */
package acr.browser.lightning

import android.app.Activity
import android.os.Looper.getMainLooper
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The start, not a test: runs the app as a phone does and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
  @Test fun start() {
    ShadowLog.stream = System.out
    val app = getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    // setup runs create, start and resume. The text view is looked up now so that its text after
    // the wait can be read.
    val screen = Robolectric.buildActivity(activity, intent).setup().get().findViewById<TextView>(R.id.textView1)
    // Each round sleeps 100 ms of real time so work on other threads can finish, then moves the
    // main looper's clock 100 ms. Fifty rounds cover 5 s of both.
    repeat(50) { Thread.sleep(100); shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)) }
    // Null when no dialog was shown.
    val title = ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
    println("screen: ${screen.text}\ndialog: $title")
    println("toast: ${ShadowToast.getTextOfLatestToast()}\nstarted: ${shadowOf(app).nextStartedActivity}")
  }
}
