/*
 * Runs the app's launch as a single test and prints what a user would see. It builds the splash
 * screen, then builds whatever screen the splash screen starts from the captured intent. texts
 * walks the view tree depth first and skips hidden views and blank text, so each screen prints as
 * its visible labels in layout order.
 */
package pelrerex.tbsbts

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as its host (Robolectric) runs it: launches SplashActivity, follows it to the
 * main screen and prints each screen with its visible texts. Run: ./start.sh
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        waitFor(30000) { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next).setup().get()
        val end = System.currentTimeMillis() + 3000
        // Keeps the main looper running for three seconds of real time, so the new screen's
        // background loads can fill its views before printing.
        waitFor { System.currentTimeMillis() > end }
        show(screen)
    }

    private fun show(activity: Activity) {
        println("== Screen: ${activity.javaClass.simpleName} (title: ${activity.title})")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(v: View): List<String> = when {
        // isShown is false when this view or any of its ancestors is not visible, so a hidden
        // group drops its whole subtree.
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
