package pelrerex.tbsbts

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the main looper (and its delayed messages) until [done] holds, while background work goes on. */
fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** Stores [user] as the logged-in member, the way the app's log-in does. */
fun loginAs(user: String) {
    RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0)
        .edit().putString("uname", user).commit()
}

/** The text of the TextView [id] under [v]; [texts] gives several in order. */
fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
fun texts(v: View, vararg ids: Int) = ids.map { text(v, it) }

fun toast(): String? = ShadowToast.getTextOfLatestToast()
