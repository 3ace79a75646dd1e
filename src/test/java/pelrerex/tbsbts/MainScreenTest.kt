/*
 * Robolectric tests of Main2Activity's shell: the bottom tabs, the navigation drawer, the toolbar
 * menu, contact actions, the info web pages, the language switch, the about dialog, the back key
 * and Firebase messaging. Small helpers start a fresh activity, run a drawer item and idle the
 * main looper, and fetch the fragment in frameLayout. Others read the last URL a WebView loaded,
 * take the latest AlertDialog and pop the next started intent. Most checks act on the UI, then
 * idle the looper so posted fragment transactions and dialogs settle before anything is read.
 * Login state is set with loginAs before an activity is built.
 */
package pelrerex.tbsbts

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import pelrerex.tbsbts.view.PromoFragment

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun main(): Main2Activity = Robolectric.buildActivity(Main2Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * performIdentifierAction runs the item as if it were picked in the drawer. The idle lets the
     * fragment swap or dialog it causes happen before the caller looks.
     */
    private fun drawer(a: Main2Activity, id: Int) {
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun page(a: Main2Activity): Fragment = a.supportFragmentManager.findFragmentById(R.id.frameLayout)!!

    /**
     * lastLoadedUrl comes from Robolectric's WebView shadow, so the URL a page asked for can be
     * checked without a real page load.
     */
    private fun web(a: Main2Activity, id: Int) = shadowOf(page(a).view!!.findViewById<WebView>(id)).lastLoadedUrl

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next launch, or
     * null if there is none.
     */
    private fun opened(a: Main2Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun tabsSwapPagesAndDrawerFollowsLogin() {
        val a = main()
        val tabs = listOf(R.id.home_btn, R.id.promo_btn, R.id.buyticket_btn, R.id.contact_btn, R.id.ann_btn)
        val pages = listOf(GuesshomeFragment::class, PromoFragment::class, BuyticketFragment::class, ContactusFragment::class, AnnFragment::class)
        val titles = listOf(R.string.home, R.string.promo, R.string.buyticket, R.string.contactus, R.string.announcement)
        val blue = listOf(R.drawable.homeblue, R.drawable.promo_2, R.drawable.tickblue, R.drawable.contblue, R.drawable.annblue)
        // Tabs are clicked from last to first, and home is the page shown at launch, so every
        // click changes the selection. After each click only the clicked tab has the menufontcolor
        // text and its blue top drawable. Every other tab must have neither.
        for (i in tabs.indices.reversed()) {
            a.findViewById<Button>(tabs[i]).performClick()
            idle()
            assertEquals(pages[i], page(a)::class)
            assertEquals(a.getString(titles[i]), a.title.toString())
            for (j in tabs.indices) {
                val b = a.findViewById<Button>(tabs[j])
                assertEquals(i == j, b.currentTextColor == a.getColor(R.color.menufontcolor))
                // compoundDrawables[1] is the top drawable, and createdFromResId tells which
                // resource it came from.
                assertEquals(i == j, shadowOf(b.compoundDrawables[1]).createdFromResId == blue[j])
            }
        }
        val nav = a.findViewById<NavigationView>(R.id.nav_view)
        val menu = a.findViewById<Toolbar>(R.id.toolbar).menu
        // Logged out, the header asks the user to log in, and profile and purchase history are
        // disabled. In the toolbar only login and register are enabled.
        assertEquals(a.getString(R.string.pleaselogintobuyticket), nav.getHeaderView(0).findViewById<TextView>(R.id.unameTextView).text.toString())
        assertFalse(nav.menu.findItem(R.id.profile).isEnabled || nav.menu.findItem(R.id.purchHist).isEnabled)
        assertTrue(menu.findItem(R.id.action_login).isEnabled && menu.findItem(R.id.register_menu).isEnabled)
        assertFalse(menu.findItem(R.id.action_logout).isEnabled || menu.findItem(R.id.action_resetpassword).isEnabled)

        // After loginAs a new activity is built. Its header shows the user name and every enabled
        // state flips.
        loginAs("alice")
        val b = main()
        val nb = b.findViewById<NavigationView>(R.id.nav_view)
        val mb = b.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals("alice", nb.getHeaderView(0).findViewById<TextView>(R.id.unameTextView).text.toString())
        assertTrue(nb.menu.findItem(R.id.profile).isEnabled && nb.menu.findItem(R.id.purchHist).isEnabled)
        assertFalse(mb.findItem(R.id.action_login).isEnabled || mb.findItem(R.id.register_menu).isEnabled)
        assertTrue(mb.findItem(R.id.action_logout).isEnabled && mb.findItem(R.id.action_resetpassword).isEnabled)
    }

    @Test
    fun directoryPageLoadsMap() {
        val a = main()
        // Page 2 of the home ViewPager holds the directory WebView, which must load the terminal
        // map page.
        a.findViewById<ViewPager>(R.id.view_pager_home).currentItem = 2
        idle()
        assertEquals("https://api.terminal.example/mobile/map/map.html",
            shadowOf(a.findViewById<WebView>(R.id.directory_webview)).lastLoadedUrl)
    }

    @Test
    fun contactNumbersOpenDialerAndMapsOpenWithTerminal() {
        val a = main()
        a.findViewById<Button>(R.id.contact_btn).performClick()
        idle()
        val v = page(a).view!!
        // Each contact has a number and a picture, and tapping either must dial the number shown.
        // The expected data is therefore built from the TextView's own text, e.g. "tel:" plus the
        // displayed number.
        for ((num, pic) in listOf(R.id.cust_service_phone to R.id.custcare_pic, R.id.mgt_office_phone to R.id.mgt_pic, R.id.police_phone to R.id.police_pic)) {
            val shown = "tel:" + v.findViewById<TextView>(num).text
            for (id in listOf(num, pic)) {
                v.findViewById<View>(id).performClick()
                val i = opened(a)
                assertEquals(Intent.ACTION_DIAL, i.action)
                assertEquals(shown, i.dataString)
            }
        }
        // Both map links carry the same coordinates; the Google Maps one also labels the spot with
        // the terminal name.
        v.findViewById<View>(R.id.viaMaps).performClick()
        assertEquals("http://maps.google.com/maps?q=loc:3.078419,101.710965(Terminal Bersepadu Selatan)", opened(a).dataString)
        v.findViewById<View>(R.id.viaWaze).performClick()
        assertEquals("https://waze.com/ul?ll=3.078419,101.710965&navigate=yes", opened(a).dataString)
    }

    /** Picks a language in the drawer, confirms, and starts the splash the app restarts with. */
    private fun switchLanguage(a: Main2Activity, id: Int): SplashActivity {
        drawer(a, id)
        // The drawer item only opens a confirmation dialog; the restart happens on its positive
        // button.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
        val i = opened(a)
        assertEquals(SplashActivity::class.java.name, i.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, i).setup().get()
    }

    /** Opens the announcement tab, then privacy and terms from the drawer: the tab's title and each page's URL. */
    private fun infoPages(a: Main2Activity): List<String> {
        a.findViewById<Button>(R.id.ann_btn).performClick()
        idle()
        // The title is read right after the tab click, so it is the announcement tab's title. The
        // three URLs follow it in the list.
        val seen = mutableListOf(a.title.toString(), web(a, R.id.announcement_webview))
        drawer(a, R.id.privacy)
        seen.add(web(a, R.id.privacy_webview))
        drawer(a, R.id.termsofuse)
        seen.add(web(a, R.id.terms_webview))
        return seen
    }

    /**
     * Expected infoPages result in English: tab title, then the announcement, privacy and terms
     * URLs. Each page has a separate URL per language, as the Malay list below shows.
     */
    private val englishPages = listOf("Announcement", "https://mobile.bus-terminal.example/mobile/announcements/EventsAnnouncement/index.html",
        "https://mobile.terminal-app.example/mobile/privacy-policy/index.html", "https://terms.example/mobile/terms-of-use/tos_en.html")

    @Test
    fun infoPagesLoadEnglishAndLanguageSwitchRestartsInMalay() {
        var a = main()
        assertEquals(englishPages, infoPages(a))

        // After choosing Malay the app restarts through the splash. The main screen it opens then
        // shows Malay titles and the Malay version of all three pages.
        val splash = switchLanguage(a, R.id.my)
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        a = Robolectric.buildActivity(Main2Activity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        assertEquals("Utama", a.title.toString())
        assertEquals(listOf("Pengumuman", "https://mobile.bus-terminal.example/mobile/announcements/ProgramPengumuman/index.html",
            "https://mobile.terminal-app.example/mobile/privacy-policy/privacy_policy_my.html", "https://terms.example/mobile/terms-of-use/index.html"),
            infoPages(a))

        // Switching back to English is checked on the restarted splash: the version text and the
        // home string resolve in English again.
        val b = switchLanguage(a, R.id.en)
        assertEquals("version 3.2.18", b.findViewById<TextView>(R.id.welcome_text).text.toString())
        assertEquals("Home", b.getString(R.string.home))

        // A device in another language gets the English pages.
        RuntimeEnvironment.setQualifiers("fr")
        // A fresh activity is built after setQualifiers so its resources resolve for the fr
        // locale.
        assertEquals(englishPages, infoPages(main()))
    }

    @Test
    fun aboutShowsVersionAndFollowLinksOpenBrowser() {
        val a = main()
        drawer(a, R.id.ver)
        // The about dialog shows the bare version name, without the "version " prefix the splash
        // adds.
        assertEquals("3.2.18", dialog().findViewById<TextView>(R.id.version_code)!!.text.toString())
        val links = mapOf(R.id.website to "http://www.samplebusstation.example/", R.id.facebook to "https://www.facebook.com/samplebusstation",
            R.id.instagram to "https://www.instagram.com/samplebusstation/", R.id.twitter to "https://twitter.com/samplebusstation")
        // Each follow link is a drawer item that opens its URL through ACTION_VIEW.
        for ((id, url) in links) {
            drawer(a, id)
            val i = opened(a)
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertEquals(url, i.dataString)
        }
    }

    @Test
    fun backClosesDrawerElseAsksToExit() {
        val a = main()
        val d = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer is opened without animation so it counts as open at once.
        d.openDrawer(GravityCompat.START, false)
        assertTrue(d.isDrawerOpen(GravityCompat.START))
        a.onBackPressed()
        // the close animation runs on draw, which Robolectric does not do: step it here
        waitFor(3000) { d.computeScroll(); !d.isDrawerOpen(GravityCompat.START) }
        // The first back press only closes the drawer: no dialog appears and the activity keeps
        // running.
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertFalse(a.isFinishing)
        // With the drawer closed, back shows the exitapps dialog, and confirming it finishes the
        // activity.
        a.onBackPressed()
        assertEquals(a.getString(R.string.exitapps), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun subscribesToAllAndLogsTokenAndMessages() {
        // the stand-in is a process-wide singleton: start from a fresh one so only this launch counts
        FirebaseMessaging::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        main()
        idle()
        // Launching the main screen must subscribe to the "all" topic.
        assertTrue("all" in FirebaseMessaging.getInstance().subscribedTopics)
        // The token is read before the service runs, so it is the one the launch produced, not
        // "newtoken".
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage("gcm"))
        // an ordinary notification or data message has no type
        service.onMessageReceived(RemoteMessage(null))
        service.onNewToken("newtoken")
        // Only error-level entries under the log tag "tag" count. A message with no type is logged
        // as the text null.
        val logged = ShadowLog.getLogsForTag("tag").filter { it.type == Log.ERROR }.map { it.msg }
        assertTrue(logged.containsAll(listOf(token, "gcm", "null", "newtoken")))
    }
}
