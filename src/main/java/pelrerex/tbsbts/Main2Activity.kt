/*
 * Hosts the app's main screen: a navigation drawer, a toolbar options menu, a bottom bar of five
 * tab buttons, and one frame that shows one fragment at a time. Login state comes from the "uname"
 * key in the "pref" shared preferences. An empty value means logged out, and that flag decides the
 * drawer header text, which drawer items are enabled and which options-menu items are enabled.
 * onCreate sets everything up and opens the home tab, and onResume reads the login state again
 * each time the screen returns. A password change goes through ChangePassBg and a callback, and a
 * language switch restarts the app through SplashActivity.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.ksoap2.serialization.SoapObject
import pelrerex.tbsbts.view.PromoFragment
import pelrerex.tbsbts.view.VoucherFragment

class Main2Activity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * The four bottom tab buttons kept as fields. Each tab method recolours all of them, and the
     * drawer's fragment items reset their text colour.
     */
    private lateinit var contactUsBtn: Button
    private lateinit var announcementBtn: Button
    private lateinit var buyTicketBtn: Button
    private lateinit var homeBtn: Button
    /**
     * The drawer's first header view. onResume assigns it again, and CallUname looks up the name
     * label inside it.
     */
    private lateinit var header: View
    /**
     * The header label that shows the user name or the login prompt. CallUname binds it again on
     * every call.
     */
    internal lateinit var uname: TextView
    /**
     * Input fields of the change-password dialog. ResetPasswordPopup binds them again from a
     * freshly inflated view each time the dialog opens.
     */
    private lateinit var oldpass: EditText
    private lateinit var newpass : EditText
    /**
     * Copies of the two password texts, taken when the Change button is tapped rather than when
     * the dialog opens.
     */
    private lateinit var oldpassstring : String
    private lateinit var newpassstring : String
    /**
     * Stored login name, read in onCreate and read again in onResume. Every enable/disable
     * decision on this screen compares it with "".
     */
    private lateinit var username : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        // Turns on automatic messaging token creation and subscribes this install to the "all"
        // topic, so messages sent to that topic reach the device.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true)
        FirebaseMessaging.getInstance().subscribeToTopic("all")

        // Fetches the instance ID token asynchronously. The listener runs later, and the token is
        // only written to the log here.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // On failure the error is logged and the listener returns early, so no
                        // token is read.
                        Log.e("tag", "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token!!

                    Log.e("tag", token)
                })

        // These lateinit buttons must be bound before home() and bottomMenu() run at the end of
        // onCreate. Reading them earlier would throw UninitializedPropertyAccessException.
        homeBtn = findViewById(R.id.home_btn)
        contactUsBtn = findViewById(R.id.contact_btn)
        announcementBtn = findViewById(R.id.ann_btn)
        buyTicketBtn = findViewById(R.id.buyticket_btn)


        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        // The toggle ties the toolbar's drawer icon to the drawer. syncState makes the icon match
        // the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView: NavigationView = findViewById(R.id.nav_view)
        // Index 0 is the only header the code uses. The name label lives inside it.
        header = navigationView.getHeaderView(0)
        // Drawer item taps are routed to onNavigationItemSelected on this activity.
        navigationView.setNavigationItemSelectedListener(this)

        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // When no name is stored, the "" default makes username empty, and every check on this
        // screen then treats the user as logged out.
        username = sp.getString("uname", "")!!

        // When logged out, profile and purchase history are disabled here. onResume, which always
        // follows onCreate, sets both items in either direction.
        if (username == "") {
            val pr = navigationView.menu.findItem(R.id.profile)
            pr.setEnabled(false)
            val purch = navigationView.menu.findItem(R.id.purchHist)
            purch.setEnabled(false)
        }
        // Order matters: the header text is set first, then the home tab is shown as the default
        // content, and last the bottom buttons get their click listeners.
        CallUname(header, username)
        home()
        bottomMenu()
    }

    /**
     * Wires each bottom button to its tab method. The promo button has no field, so it is looked
     * up by id here and in every tab method.
     */
    fun bottomMenu(){
        homeBtn.setOnClickListener {
            home()
        }

        contactUsBtn.setOnClickListener {
            contactUs()
        }

        announcementBtn.setOnClickListener {
            announcement()
        }

        buyTicketBtn.setOnClickListener {
            buyTicket()
        }

        findViewById<Button>(R.id.promo_btn).setOnClickListener {
            promotion()
        }
    }

    /**
     * Binds the header label and fills it in. For example, username "user1" shows "user1", while
     * "" shows the pleaselogintobuyticket string.
     */
    fun CallUname(header : View, username : String ){
        uname = header.findViewById(R.id.unameTextView)
        if (username != "") {
            uname.setText(username)
        }
        else{
            uname.setText(R.string.pleaselogintobuyticket)
        }
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does it ask for exit
     * confirmation. Yes finishes the activity, and the null No listener just dismisses the dialog.
     */
    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START)
        }else{
            AlertDialog.Builder(this).setTitle(R.string.exitapps)
                    .setPositiveButton(R.string.yes) {
                        dialog, which -> finish()
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
        }
    }

    /**
     * Both branches set all four items explicitly, so when invalidateOptionsMenu rebuilds the menu
     * the state can flip either way. With username "", Login and Register are enabled and Logout
     * and Reset password are disabled. With a name stored, it is the reverse.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main2, menu)

        if (username == "") {
            val logout = menu.findItem(R.id.action_logout)
            logout.setEnabled(false)
            val resetpass = menu.findItem(R.id.action_resetpassword)
            resetpass.setEnabled(false)
            val login = menu.findItem(R.id.action_login)
            login.setEnabled(true)
            val register = menu.findItem(R.id.register_menu)
            register.setEnabled(true)
        }
        else{
            val logout = menu.findItem(R.id.action_logout)
            logout.setEnabled(true)
            val resetpass = menu.findItem(R.id.action_resetpassword)
            resetpass.setEnabled(true)
            val login = menu.findItem(R.id.action_login)
            login.setEnabled(false)
            val register = menu.findItem(R.id.register_menu)
            register.setEnabled(false)
        }
        return true
    }

    /**
     * Only logout returns true directly. The other handled items start their action and then still
     * reach the superclass call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            R.id.action_resetpassword -> {
                ResetPasswordPopup()
            }
            R.id.action_logout -> {
                Logout()
                return true
            }
            R.id.action_login -> {
                LoginPopup()
            }
            R.id.register_menu ->{
                ToSignUp()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears every key in "pref", not only "uname", so anything else stored there is lost too.
     * finish() only schedules the close, so SplashActivity is still started after it.
     */
    fun Logout(){
        val sp = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        sp.edit().clear().apply()
        toast(R.string.logoutsuccess)
        finish()
        startActivity<SplashActivity>()
    }

    /**
     * A nested class, not inner, so it holds no reference to the activity except through the
     * delegate. The constructor copies its arguments into fields, because execute() is called with
     * no arguments.
     */
    class ChangePassBg (uname : String, oldpass : String , newpass: String, delegate:AsyncResponse) : AsyncTask<String, String, SoapObject>() {
        /**
         * Created in onPreExecute, so the task must be started through execute(). Calling
         * doInBackground directly would read this lateinit before it is set.
         */
        internal lateinit var cs : CallSoap
        var delegate: AsyncResponse
        internal var uname = ""
        internal var oldpass = ""
        internal var newpass = ""
        init {
            this.uname = uname
            this.oldpass = oldpass
            this.newpass = newpass
            this.delegate = delegate
        }

        /**
         * AsyncTask runs this on the main thread before doInBackground, which gives cs a fresh
         * CallSoap for each task.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            cs = CallSoap()

        }

        /**
         * Runs on a worker thread. The vararg strings are ignored, and the three values come from
         * the constructor.
         */
        override fun doInBackground(vararg strings: String?): SoapObject {

            return cs.ChangePass(uname, oldpass, newpass)!!
        }

        /**
         * Runs on the main thread, so the delegate can show toasts and start activities.
         */
        override fun onPostExecute(result: SoapObject) {
            super.onPostExecute(result)
            delegate.processFinish(result)
        }

        /**
         * Callback that receives the raw SOAP result. ResetPasswordPopup supplies it as an
         * anonymous object.
         */
        interface AsyncResponse {
            fun processFinish(result: SoapObject)

        }
    }

    /**
     * Each call inflates a new dialog view. The Change button reads both fields at tap time and
     * sends them with the stored username to ChangePassBg.
     */
    fun ResetPasswordPopup () {
        val layoutInflater = getLayoutInflater()
        val view = layoutInflater.inflate(R.layout.change_password_layout, null)
        oldpass = view.findViewById(R.id.old_password)
        newpass = view.findViewById(R.id.new_password)
        val dialog = AlertDialog.Builder(this)
        dialog.setView(view)
        dialog.setPositiveButton(R.string.change) { di, i ->
            oldpassstring = oldpass.text.toString()
            newpassstring = newpass.text.toString()
            ChangePassBg(username, oldpassstring, newpassstring, object : ChangePassBg.AsyncResponse {
                override fun processFinish(result: SoapObject) {
                    // The reply's "msg" property carries the outcome. "OK" shows a success toast
                    // and calls Logout, so the user must sign in again with the new password. Any
                    // other text is shown as a toast exactly as received.
                    val status = result.getProperty("msg").toString()
                    if (status == "OK") {
                        toast(R.string.changepwsuccess)
                        Logout()
                    } else {
                        toast(status)
                    }
                }
            }).execute()
        }

        // The Close button has an empty listener, so tapping it only dismisses the dialog.
        dialog.setNeutralButton(R.string.close) { dialogInterface, i -> }
        dialog.show()
    }

    /**
     * Opens LoginActivity and finishes this screen so it does not stay behind it.
     */
    fun LoginPopup () {
        startActivity<LoginActivity>()
        finish()
    }

    /**
     * Same pattern as LoginPopup, with SignupActivityOne as the target.
     */
    fun ToSignUp(){
        toast("Redirect To Sign Up..")
        startActivity<SignupActivityOne>()
        finish()
    }

    /**
     * A fragment transaction is begun for every item, but only the fragment-showing branches
     * commit it. Every item ends by closing the drawer and returning true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        when (id) {
            // After confirmation, sets the default locale and the resources configuration to "ms",
            // then starts SplashActivity and finishes this screen, so the UI is rebuilt with
            // strings for that locale. The new Configuration carries only the locale.
            R.id.my -> {
                AlertDialog.Builder(this).setMessage("Tukarkan ke Bahasa Malaysia?")
                    .setPositiveButton("Ya") {
                            dialog, which ->

                        val locale = Locale("ms")
                        Locale.setDefault(locale)
                        val configuration = Configuration()
                        configuration.locale = locale
                        resources.updateConfiguration(configuration, resources.displayMetrics)
                        startActivity<SplashActivity>()
                        finish()                  }
                    .setNegativeButton("Tidak") { dialog, which -> }
                    .show()
            }
            // Same sequence as the branch above, with the "en" locale.
            R.id.en -> {
                AlertDialog.Builder(this).setMessage("Change to English Language?")
                    .setPositiveButton("Yes") {
                            dialog, which ->

                        val locale = Locale("en")
                        Locale.setDefault(locale)
                        val configuration = Configuration()
                        configuration.locale = locale
                        resources.updateConfiguration(configuration, resources.displayMetrics)
                        startActivity<SplashActivity>()
                        finish()
                    }
                    .setNegativeButton("No") { dialog, which -> }
                    .show()
            }
            // The drawer's fragment items turn the four field-backed tab texts black so no bottom
            // tab looks current, set the title and replace the frame's content.
            R.id.privacy -> {
                homeBtn.setTextColor(resources.getColor(R.color.black))
                contactUsBtn.setTextColor(resources.getColor(R.color.black))
                announcementBtn.setTextColor(resources.getColor(R.color.black))
                buyTicketBtn.setTextColor(resources.getColor(R.color.black))
                setTitle(R.string.privacypolicy)
                ft.replace(R.id.frameLayout, PrivacyFragment())
                ft.commit()
            }
            // Reachable only while the item is enabled, which happens when a username is stored.
            R.id.profile ->{
                homeBtn.setTextColor(resources.getColor(R.color.black))
                contactUsBtn.setTextColor(resources.getColor(R.color.black))
                announcementBtn.setTextColor(resources.getColor(R.color.black))
                buyTicketBtn.setTextColor(resources.getColor(R.color.black))
                setTitle(R.string.editprofile)
                ft.replace(R.id.frameLayout, ProfileFragment())
                ft.commit()
            }
            // Enabled under the same username rule as profile.
            R.id.purchHist ->{
                homeBtn.setTextColor(resources.getColor(R.color.black))
                contactUsBtn.setTextColor(resources.getColor(R.color.black))
                announcementBtn.setTextColor(resources.getColor(R.color.black))
                buyTicketBtn.setTextColor(resources.getColor(R.color.black))
                setTitle(R.string.purhcasehistory)
                ft.replace(R.id.frameLayout, PurchFragment())
                ft.commit()
            }
            R.id.voucher ->{
                homeBtn.setTextColor(resources.getColor(R.color.black))
                contactUsBtn.setTextColor(resources.getColor(R.color.black))
                announcementBtn.setTextColor(resources.getColor(R.color.black))
                buyTicketBtn.setTextColor(resources.getColor(R.color.black))
                setTitle(R.string.myvouchers)
                ft.replace(R.id.frameLayout, VoucherFragment())
                ft.commit()
            }
            R.id.termsofuse -> {
                homeBtn.setTextColor(resources.getColor(R.color.black))
                contactUsBtn.setTextColor(resources.getColor(R.color.black))
                announcementBtn.setTextColor(resources.getColor(R.color.black))
                buyTicketBtn.setTextColor(resources.getColor(R.color.black))
                setTitle(R.string.termsofuse)
                ft.replace(R.id.frameLayout, TermsFragment())
                ft.commit()
            }
            // The external links hand an ACTION_VIEW intent with the page address to whatever app
            // handles it, usually a browser.
            R.id.website -> {
                val url = "http://www.samplebusstation.example/"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)

            }
            // The three social links follow the website pattern, with a toast shown first.
            R.id.facebook -> {
                toast("Redirecting To ACME Facebook..")
                val url = "https://www.facebook.com/samplebusstation"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
            R.id.instagram -> {
                toast("Redirecting To ACME Instagram..")
                val url = "https://www.instagram.com/samplebusstation/"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
            R.id.twitter -> {
                toast("Redirecting To ACME Twitter..")
                val url = "https://twitter.com/samplebusstation"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
            // Shows the installed versionName in an about dialog. If the package lookup fails, the
            // label gets an empty string instead.
            R.id.ver -> {
                val appVersion = try {
                    packageManager.getPackageInfo(packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    ""
                }

                val layoutInflater = getLayoutInflater()
                val view = layoutInflater.inflate(R.layout.about_layout, null)
                view.findViewById<TextView>(R.id.version_code).text = appVersion
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(R.string.about)
                dialog.setView(view)
                dialog.setNeutralButton("OK") { dialogInterface, i -> }
                dialog.show()
            }
        }

        // Runs after every branch, including the ones that only open a dialog or an external page.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Each tab method follows one pattern. The chosen tab gets menufontcolor and its blue (or
     * promo_2) icon, the others get black text and grey (or promo_1) icons, then the title is set
     * and the frame's fragment is replaced. Home is also the default tab shown by onCreate.
     */
    fun home() {
        homeBtn.setTextColor(resources.getColor(R.color.menufontcolor))
        contactUsBtn.setTextColor(resources.getColor(R.color.black))
        announcementBtn.setTextColor(resources.getColor(R.color.black))
        buyTicketBtn.setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.promo_btn).setTextColor(resources.getColor(R.color.black))
        homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.homeblue), null, null)
        contactUsBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.contgrey), null, null)
        announcementBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.anngrey), null, null)
        buyTicketBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.tickgrey), null, null)
        findViewById<Button>(R.id.promo_btn).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.promo_1), null, null)

        setTitle(R.string.home)
        // A new fragment instance is created on every call, so tab content is built again each
        // time it is selected.
        var fm = supportFragmentManager
        var fhome = GuesshomeFragment()
        var fts = fm.beginTransaction()
        fts.replace(R.id.frameLayout, fhome)
        fts.commit()
    }

    /**
     * Promo is the only tab whose selected icon is promo_2. The other tabs use their "blue"
     * drawable when selected.
     */
    fun promotion() {
        homeBtn.setTextColor(resources.getColor(R.color.black))
        contactUsBtn.setTextColor(resources.getColor(R.color.black))
        announcementBtn.setTextColor(resources.getColor(R.color.black))
        buyTicketBtn.setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.promo_btn).setTextColor(resources.getColor(R.color.menufontcolor))
        homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.homegrey), null, null)
        contactUsBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.contgrey), null, null)
        announcementBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.anngrey), null, null)
        buyTicketBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.tickgrey), null, null)
        findViewById<Button>(R.id.promo_btn).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.promo_2), null, null)
        setTitle(R.string.promo)
        var fm = supportFragmentManager
        var fpromo = PromoFragment()
        var fts = fm.beginTransaction()
        fts.replace(R.id.frameLayout, fpromo)
        fts.commit()
    }

    /**
     * Selects the buy-ticket tab, switching its icon to tickblue and showing BuyticketFragment.
     */
    fun buyTicket() {
        homeBtn.setTextColor(resources.getColor(R.color.black))
        contactUsBtn.setTextColor(resources.getColor(R.color.black))
        announcementBtn.setTextColor(resources.getColor(R.color.black))
        buyTicketBtn.setTextColor(resources.getColor(R.color.menufontcolor))
        findViewById<Button>(R.id.promo_btn).setTextColor(resources.getColor(R.color.black))
        homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.homegrey), null, null)
        contactUsBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.contgrey), null, null)
        announcementBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.anngrey), null, null)
        buyTicketBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.tickblue), null, null)
        findViewById<Button>(R.id.promo_btn).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.promo_1), null, null)
        setTitle(R.string.buyticket)
        var fm = supportFragmentManager
        var fconbuyticket = BuyticketFragment()
        var fts = fm.beginTransaction()
        fts.replace(R.id.frameLayout, fconbuyticket)
        fts.commit()
    }

    /**
     * Selects the contact tab, switching its icon to contblue and showing ContactusFragment.
     */
    fun contactUs() {
        homeBtn.setTextColor(resources.getColor(R.color.black))
        contactUsBtn.setTextColor(resources.getColor(R.color.menufontcolor))
        announcementBtn.setTextColor(resources.getColor(R.color.black))
        buyTicketBtn.setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.promo_btn).setTextColor(resources.getColor(R.color.black))
        homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.homegrey), null, null)
        contactUsBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.contblue), null, null)
        announcementBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.anngrey), null, null)
        buyTicketBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.tickgrey), null, null)
        findViewById<Button>(R.id.promo_btn).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.promo_1), null, null)
        setTitle(R.string.contactus)
        var fm = supportFragmentManager
        var fcontact = ContactusFragment()
        var fts = fm.beginTransaction()
        fts.replace(R.id.frameLayout, fcontact)
        fts.commit()
    }

    /**
     * Selects the announcement tab, switching its icon to annblue and showing AnnFragment.
     */
    fun announcement() {
        homeBtn.setTextColor(resources.getColor(R.color.black))
        contactUsBtn.setTextColor(resources.getColor(R.color.black))
        announcementBtn.setTextColor(resources.getColor(R.color.menufontcolor))
        buyTicketBtn.setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.promo_btn).setTextColor(resources.getColor(R.color.black))
        homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.homegrey), null, null)
        contactUsBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.contgrey), null, null)
        announcementBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.annblue), null, null)
        buyTicketBtn.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.tickgrey), null, null)
        findViewById<Button>(R.id.promo_btn).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.promo_1), null, null)
        setTitle(R.string.announcement)
        var fm = supportFragmentManager
        var fann = AnnFragment()
        var fts = fm.beginTransaction()
        fts.replace(R.id.frameLayout, fann)
        fts.commit()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs after onCreate and every time the screen comes back, for example after profile edits
     * elsewhere. It reads the login state again and refreshes the header, the drawer items and the
     * options menu.
     */
    override fun onResume() {
        super.onResume()

        // The drawer and its header are looked up again here, and the item listener is set again.
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        header = navigationView.getHeaderView(0)
        navigationView.setNavigationItemSelectedListener(this)

        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        username = sp.getString("uname", "")!!
        // Rebuild the options menu only after username is reread, because onCreateOptionsMenu
        // decides which items are enabled from username. Calling it earlier would show the previous
        // login state.
        invalidateOptionsMenu()
        // Unlike onCreate, both directions are set, so a login that happened while this screen was
        // in the background enables the items again.
        if (username == "") {
            val pr = navigationView.menu.findItem(R.id.profile)
            pr.setEnabled(false)
            val purch = navigationView.menu.findItem(R.id.purchHist)
            purch.setEnabled(false)
        }
        else{
            val pr = navigationView.menu.findItem(R.id.profile)
            pr.setEnabled(true)
            val purch = navigationView.menu.findItem(R.id.purchHist)
            purch.setEnabled(true)
        }

        // Refreshes the header label to match the username just read.
        CallUname(header, username)
    }

}
