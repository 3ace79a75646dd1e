/*
 * Drives the account screens end to end under Robolectric and checks the results both in the UI
 * and on the server, which CallSoap queries directly after a change. Small helpers build
 * activities, type into fields, click views and press dialog buttons. next takes the intent an
 * activity started and builds its target, so each test walks from screen to screen. The user name
 * stored in the "pref" shared preferences is the login state, and tests read it through uname.
 * Several tests change server data for one account, and the comments on them say which test owns
 * which change.
 */
package pelrerex.tbsbts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs J7-J12: log in, log out, change password, sign up, reset password, profile. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter rather than a stored value, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * An empty string means logged out; it is also what comes back when the key was never written.
     */
    private fun uname() = app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("uname", "")
    /**
     * setup() runs create, start and resume, so the returned screen is visible and its views are
     * attached.
     */
    private fun main() = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
    /**
     * Reads the label in the drawer's first header view. When logged out it holds the
     * please-log-in string instead of a name.
     */
    private fun header(main: Activity) = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        .findViewById<TextView>(R.id.unameTextView).text.toString()
    private fun type(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { a.findViewById<EditText>(it.first).setText(it.second) }
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Null when no dialog has been shown, or when the latest one is not an androidx AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as? AlertDialog
    private fun press(which: Int) {
        dialog()!!.getButton(which).performClick()
        // Idling the main looper runs the click handler and anything it posts, so assertions made
        // after press see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until [from] starts an activity, checks it is [cls] and starts that one. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // peek leaves the intent in the queue, and the next line removes it, so a later started()
        // or next() sees only newer intents.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Building from the captured intent hands the target any extras the previous screen put
        // in.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Removes the next started intent and returns its class name, or null if nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    @Test
    fun logInFromMenuStoresNameAndShowsItInDrawer() {
        val main = main()
        shadowOf(main).clickMenuItem(R.id.action_login)
        val login = next(main, LoginActivity::class.java)
        type(login, R.id.userName to "alice", R.id.passWord to "secret1")
        click(login, R.id.login_btn)
        // A successful login goes through SplashActivity rather than straight back to the main
        // screen, and the name is already saved when Splash is started.
        val splash = next(login, SplashActivity::class.java)
        assertEquals("alice", uname())
        assertEquals("alice", header(next(splash, Main2Activity::class.java)))
    }

    @Test
    fun logInRefusesEmptyFieldsAndWrongPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Only the user name is filled, so the first click fails the empty-field check before any
        // server call.
        type(login, R.id.userName to "alice")
        click(login, R.id.login_btn)
        waitFor { toast() == "Username or password cant be empty" }
        // The user name typed earlier is still there, so this click sends a complete pair that the
        // server rejects.
        type(login, R.id.passWord to "secret2")
        click(login, R.id.login_btn)
        waitFor { toast() == "Wrong username or password" }
        // After both failures the login screen is still shown, nothing was started and no name was
        // saved.
        assertTrue(login.findViewById<View>(R.id.login_btn).isShown)
        assertNull(started(login))
        assertEquals("", uname())
    }

    @Test
    fun logInLinksOpenSignUpAndBackGoesToSplash() {
        // Each link starts its target and also finishes the login screen, so going back from the
        // target does not return here.
        for ((id, cls) in listOf(R.id.toSignUp to SignupActivityOne::class.java, R.id.back_btn to SplashActivity::class.java)) {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            click(login, id)
            assertEquals(cls.name, started(login))
            assertTrue(login.isFinishing)
        }
    }

    @Test
    fun logOutClearsNameAndRestartsLoggedOut() {
        // The account is logged in before the main screen is built, so the drawer header shows its
        // name from the start.
        loginAs("alice")
        val main = main()
        assertEquals("alice", header(main))
        shadowOf(main).clickMenuItem(R.id.action_logout)
        // The toast is read right after the menu click, so the logout message must be shown
        // without waiting.
        assertEquals(main.getString(R.string.logoutsuccess), toast())
        assertEquals("", uname())
        // Logout restarts through SplashActivity, which opens a fresh main screen whose header
        // shows the logged-out prompt.
        val again = next(next(main, SplashActivity::class.java), Main2Activity::class.java)
        assertEquals(again.getString(R.string.pleaselogintobuyticket), header(again))
    }

    /** Opens the change-password dialog from the options menu and sends [old] and [new]. */
    private fun changePassword(main: Main2Activity, old: String, new: String) {
        shadowOf(main).clickMenuItem(R.id.action_resetpassword)
        // The menu item must open an androidx AlertDialog holding both password fields; the !!
        // fails the test otherwise.
        val d = dialog()!!
        d.findViewById<EditText>(R.id.old_password)!!.setText(old)
        d.findViewById<EditText>(R.id.new_password)!!.setText(new)
        press(AlertDialog.BUTTON_POSITIVE)
    }

    // carol is used by this class only; this is the one test that changes her password.
    @Test
    fun changePasswordLogsOutAndOnlyTheNewPasswordWorks() {
        loginAs("carol")
        val main = main()
        changePassword(main, "secret3", "secret33")
        // The app logs out after a successful change, so the stored name becoming empty shows that
        // the server call has finished.
        waitFor { uname() == "" }
        assertTrue(ShadowToast.showedToast(main.getString(R.string.changepwsuccess)))
        assertEquals(SplashActivity::class.java.name, started(main))
        // The server is asked directly: the new password logs in and the old one no longer does.
        assertEquals("OK", CallSoap().CheckLogin("carol", "secret33"))
        assertNotEquals("OK", CallSoap().CheckLogin("carol", "secret3"))
    }

    @Test
    fun changePasswordShowsServerMessageOnWrongOldPassword() {
        loginAs("carol")
        val main = main()
        changePassword(main, "not-her-password", "whatever1")
        // The toast text comes from the server. On this failure the user stays logged in and no
        // screen is started.
        waitFor { toast() == "Old password is incorrect" }
        assertEquals("carol", uname())
        assertNull(started(main))
    }

    @Test
    fun signUpInThreeStepsThenNewMemberLogsIn() {
        // Built from the current time in milliseconds, so each run signs up a fresh account and
        // the server's duplicate check does not refuse it.
        val user = "u" + System.currentTimeMillis()
        val main = main()
        shadowOf(main).clickMenuItem(R.id.register_menu)
        val one = next(main, SignupActivityOne::class.java)
        type(one, R.id.email_field to "$user@example.com", R.id.username_field to user,
            R.id.password_field to "pass123", R.id.confirm_password_field to "pass123")
        click(one, R.id.nextBtnOne)
        val two = next(one, SignupActivityTwo::class.java)
        type(two, R.id.ic_field to "990909095555", R.id.name_field to "DAN NEW", R.id.phone1_field to "011", R.id.phone2_field to "2223333")
        click(two, R.id.next_btn)
        // The third screen shows everything entered so far for review, with the two phone parts
        // joined by " - ".
        val three = next(two, SignupActivity::class.java)
        val review = three.window.decorView
        assertEquals(listOf(user, "DAN NEW", "$user@example.com", "990909095555", "011 - 2223333"),
            listOf(R.id.usernamesign, R.id.namesign, R.id.emailsign, R.id.icsign, R.id.phonesign).map { text(review, it) })
        click(three, R.id.signup_btn)
        // Signup runs in the background, so the test waits for the result dialog; its OK button
        // opens the main screen.
        waitFor { dialog()?.isShowing == true }
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Main2Activity::class.java.name, started(three))
        assertEquals("OK", CallSoap().CheckLogin(user, "pass123"))
    }

    @Test
    fun signUpStepOneShowsEachAlertAndChecksTheServer() {
        val one = Robolectric.buildActivity(SignupActivityOne::class.java).setup().get()
        val v = one.window.decorView
        // Each submit overwrites all four fields, so every round starts from exactly the values
        // given.
        fun submit(email: String, user: String, pass: String, confirm: String) {
            type(one, R.id.email_field to email, R.id.username_field to user, R.id.password_field to pass, R.id.confirm_password_field to confirm)
            click(one, R.id.nextBtnOne)
        }
        // All fields empty: each of the three fields shows its own alert in its own view.
        submit("", "", "", "")
        assertEquals(listOf("Email cannot be empty", "Username cannot be empty", "Password cannot be empty"),
            listOf(R.id.email_alert, R.id.username_alert, R.id.password_alert).map { text(v, it) })
        assertTrue(v.findViewById<View>(R.id.email_alert).visibility == View.VISIBLE)
        // One round checks two rules at once: an address with nothing after the @, and a password
        // of five characters.
        submit("someone@", "someone", "abc12", "abc12")
        assertEquals("Please enter a valid email address", text(v, R.id.email_alert))
        assertEquals("Password must be at least 6 characters", text(v, R.id.password_alert))
        // Both passwords are long enough but differ, so only the confirm alert is checked.
        submit("someone@example.com", "someone", "abc123", "abc124")
        assertEquals("Password not matched", text(v, R.id.confirm_password_alert))
        // The next button is still enabled after a local validation failure.
        assertTrue(v.findViewById<Button>(R.id.nextBtnOne).isEnabled)
        // All local checks pass here, so the server is asked. It reports both the email and the
        // user name as taken, and the screen stays and starts nothing.
        submit("alice@example.com", "alice", "abc123", "abc123")
        waitFor { text(v, R.id.email_alert) == "Email already exist" && text(v, R.id.username_alert) == "Username already exist" }
        assertTrue(v.findViewById<Button>(R.id.nextBtnOne).isEnabled)
        assertNull(started(one))
    }

    @Test
    fun signUpStepTwoNeedsIcNameAndBothPhones() {
        // Step two is opened directly, with the extras that step one would pass to it.
        val intent = Intent(app, SignupActivityTwo::class.java)
            .putExtra("email", "x@example.com").putExtra("username", "x").putExtra("password", "abc123")
        val two = Robolectric.buildActivity(SignupActivityTwo::class.java, intent).setup().get()
        val v = two.window.decorView
        click(two, R.id.next_btn)
        assertEquals(listOf("IC Cannot Be Empty", "Name cannot be empty", "Phone Cannot Be Empty"),
            listOf(R.id.ic_alert, R.id.name_alert, R.id.phone_alert).map { text(v, it) })
        // Only the first phone part is filled, so the step must not advance. The next round fills
        // only the second part, which must not advance either.
        type(two, R.id.ic_field to "1", R.id.name_field to "X", R.id.phone1_field to "011")
        click(two, R.id.next_btn)
        assertNull(started(two))
        type(two, R.id.phone1_field to "", R.id.phone2_field to "2223333")
        click(two, R.id.next_btn)
        assertNull(started(two))
    }

    @Test
    fun resetByEmailAndByIdFromLoginLinksShowSuccessThenSplash() {
        // Each row holds the link, the reset screen, the input field and the value. Destructuring
        // a List<Any> gives Any, hence the casts below.
        for ((link, cls, field, value) in listOf(
                listOf(R.id.reset_via_email, ResetByEmailActivity::class.java, R.id.email_reset, "bob@example.com"),
                listOf(R.id.reset_via_id, ResetByIdActivity::class.java, R.id.id_reset, "bob"))) {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            click(login, link as Int)
            @Suppress("UNCHECKED_CAST")
            val reset = next(login, cls as Class<Activity>)
            type(reset, field as Int to value as String)
            click(reset, R.id.reset_btn)
            waitFor { dialog()?.isShowing == true }
            // Success shows a dialog whose message is the resetsuccess string. Its neutral button
            // goes to SplashActivity.
            assertEquals(reset.getString(R.string.resetsuccess), dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
            press(AlertDialog.BUTTON_NEUTRAL)
            assertEquals(SplashActivity::class.java.name, started(reset))
        }
    }

    @Test
    fun resetFailureShowsServerMessage() {
        for ((cls, field, value, msg) in listOf(
                listOf(ResetByEmailActivity::class.java, R.id.email_reset, "nobody@example.com", "Email not registered"),
                listOf(ResetByIdActivity::class.java, R.id.id_reset, "nobody", "ID not registered"))) {
            @Suppress("UNCHECKED_CAST")
            val reset = Robolectric.buildActivity(cls as Class<Activity>).setup().get()
            type(reset, field as Int to value as String)
            click(reset, R.id.reset_btn)
            waitFor { toast() == msg }
            // On failure no dialog is shown, and the server's message arrives as a toast instead.
            assertNull(dialog())
            assertNull(started(reset))
        }
    }

    /** Drawer > profile; returns the fragment's view. */
    private fun openProfile(main: Main2Activity): View {
        // performIdentifierAction returns true only if the drawer menu has an item with this id
        // and the item was handled.
        assertTrue(main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.profile, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The activity title switches to the edit-profile string once the fragment is shown.
        assertEquals(main.getString(R.string.editprofile), main.title.toString())
        // Throws unless the content frame holds a fragment that has a view.
        return main.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
    }

    /**
     * The five editable fields of the form, in the order the assertions list their values.
     */
    private val profileIds = listOf(R.id.name_val, R.id.email_val, R.id.ic_val, R.id.mobile1_val, R.id.mobile2_val)

    // carol's profile is changed by this test only.
    @Test
    fun profileShowsServerValuesAndUpdatesAfterConfirmation() {
        loginAs("carol")
        val main = main()
        openProfile(main)
        // The page's view is made again while the page stays.
        val page = main.supportFragmentManager.findFragmentById(R.id.frameLayout)!!
        main.supportFragmentManager.beginTransaction().detach(page).commitNow()
        // commitNow applies each transaction at once, so the old view is destroyed before attach
        // builds a new one, and the form loads again into that new view. v must be read after
        // this.
        main.supportFragmentManager.beginTransaction().attach(page).commitNow()
        val v = page.requireView()
        // The values come from a background server call, so the test waits for the name before
        // reading the other fields.
        waitFor { text(v, R.id.name_val) == "CAROL LEE" }
        assertEquals(listOf("CAROL LEE", "carol@example.com", "950303035555", "017", "1122334"), profileIds.map { text(v, it) })
        listOf(R.id.name_val to "CAROL NG", R.id.ic_val to "950303036666", R.id.mobile1_val to "018", R.id.mobile2_val to "7654321")
            .forEach { v.findViewById<EditText>(it.first).setText(it.second) }
        v.findViewById<Button>(R.id.update_profile).performClick()
        // Reset after the update click but before confirming, so the count below covers only the
        // toasts that come from confirming.
        ShadowToast.reset()
        press(AlertDialog.BUTTON_POSITIVE)
        waitFor { toast() == main.getString(R.string.updatesuccess) }
        assertEquals(1, ShadowToast.shownToastCount())
        // A new main screen is built so that the form loads again from the server instead of
        // showing the edited text.
        val again = openProfile(main())
        waitFor { text(again, R.id.name_val) == "CAROL NG" }
        assertEquals(listOf("CAROL NG", "carol@example.com", "950303036666", "018", "7654321"), profileIds.map { text(again, it) })
        // The fields the form does not show are kept.
        val stored = CallSoap().ProfileObject("carol")!!
        assertEquals(listOf("7 JALAN ANGSANA", "PAHANG", "25000", "C"), listOf("add1", "state", "posc", "race").map { stored.getPrimitivePropertyAsString(it) })
    }

    @Test
    fun profileOfflineDisablesTheForm() {
        loginAs("carol")
        val main = main()
        // With no active network, the form's fields and its update button are disabled as soon as
        // the page opens.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val v = openProfile(main)
        for (id in profileIds + R.id.update_profile) assertFalse(v.findViewById<View>(id).isEnabled)
    }

    @Test
    fun profileThatFailsToLoadLeavesTheFormEmpty() {
        loginAs("carol")
        val main = main()
        offline {
            val v = openProfile(main)
            // Unlike the test above, the form here is disabled only after its load has failed,
            // which is why the test waits.
            waitFor { !v.findViewById<View>(R.id.update_profile).isEnabled }
            assertEquals(listOf("", "", "", "", ""), profileIds.map { text(v, it) })
        }
    }
}
