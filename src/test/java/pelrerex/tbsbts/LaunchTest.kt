package pelrerex.tbsbts

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashShowsVersionThenOpensMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("version 3.2.18", splash.findViewById<TextView>(R.id.welcome_text).text.toString())
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(Main2Activity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(Main2Activity::class.java, next).setup().get()
        assertEquals(main.getString(R.string.home), main.title.toString())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameLayout) is GuesshomeFragment)
    }
}
