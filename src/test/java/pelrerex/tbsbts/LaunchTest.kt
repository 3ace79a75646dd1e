/*
 * Robolectric tests of the splash screen's start-up choices. The splash shows the app version,
 * then starts Main2Activity or MaintenanceActivity, or shows an update dialog. Which one depends
 * on system properties set before launch, and with no network it waits on a timer. The next helper
 * waits for the splash to start an activity and returns that intent. Tests feed the intent back
 * into buildActivity to follow the same path. System properties are process-wide, so resetServer
 * clears both after every test to keep one test's setting out of the next.
 */
package pelrerex.tbsbts

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun resetServer() {
        System.clearProperty("stub.maintenance")
        System.clearProperty("stub.versioncode")
    }

    private fun next(splash: SplashActivity): Intent {
        // peekNextStartedActivity leaves the intent queued while waiting. nextStartedActivity then
        // removes it, so a second call returns the following launch or null.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun splashShowsVersionThenOpensMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("version 3.2.18", splash.findViewById<TextView>(R.id.welcome_text).text.toString())
        val next = next(splash)
        assertEquals(Main2Activity::class.java.name, next.component!!.className)

        // Building Main2Activity from the splash's own intent checks that the launched screen
        // opens on the home page with the home title.
        val main = Robolectric.buildActivity(Main2Activity::class.java, next).setup().get()
        assertEquals(main.getString(R.string.home), main.title.toString())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameLayout) is GuesshomeFragment)
    }

    @Test
    fun maintenanceOneOpensMaintenanceScreenEmptyGoesOn() {
        // A maintenance flag of "1" sends the splash to MaintenanceActivity and finishes the
        // splash, so back does not return to it.
        System.setProperty("stub.maintenance", "1")
        var splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = next(splash)
        assertEquals(MaintenanceActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val m = Robolectric.buildActivity(MaintenanceActivity::class.java, next).setup().get()
        assertEquals(m.getString(R.string.maintenance), m.findViewById<TextView>(R.id.maintenance_text).text.toString())

        // an empty flag goes on without the version check
        System.setProperty("stub.maintenance", "")
        // A version code of 52 raises the update dialog in the next test. Seeing no dialog here
        // shows that an empty maintenance flag skips the version check and goes straight on.
        System.setProperty("stub.versioncode", "52")
        splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(Main2Activity::class.java.name, next(splash).component!!.className)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun newerServerVersionAsksToUpdate() {
        // With 52 as the server version, the splash does not move on. It replaces its welcome text
        // with newupdatebody and shows an update dialog.
        System.setProperty("stub.versioncode", "52")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(splash.getString(R.string.newupdatebody), splash.findViewById<TextView>(R.id.welcome_text).text.toString())
        // The positive button opens the app's Play Store page through ACTION_VIEW. The looper is
        // idled so the click's posted work runs before the intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=pelrerex.tbsbts", store.dataString)
        // The neutral button finishes the splash and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun offlineOpensMainScreenAfterThreeSeconds() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network the splash opens Main2Activity only after a delay. Nothing has
        // started after 2900 ms of looper time, and it has started after 3100 ms.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(Main2Activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
