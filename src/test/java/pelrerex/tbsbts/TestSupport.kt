package pelrerex.tbsbts

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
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

/** Row [i] of [rv], scrolled into view and bound. */
fun row(rv: RecyclerView, i: Int): View {
    rv.scrollToPosition(i)
    waitFor { rv.findViewHolderForAdapterPosition(i) != null }
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Runs [block] with the device offline: every connection goes to a proxy that cannot be reached. */
fun offline(block: () -> Unit) {
    val default = ProxySelector.getDefault()
    ProxySelector.setDefault(object : ProxySelector() {
        override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 9)))
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
    })
    try {
        block()
    } finally {
        ProxySelector.setDefault(default)
    }
}
