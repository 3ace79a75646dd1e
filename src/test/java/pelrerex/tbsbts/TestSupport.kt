package pelrerex.tbsbts

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
