/*
 * Startup screen. It reads the installed version name and code and shows "version X". Without a
 * network, it waits 3 s and opens `Main2Activity`. With a network, it asks `SplashViewModel` to
 * check maintenance and reacts when that model's hashtable `LiveData` emits: it goes to
 * maintenance, opens the main screen, or offers an update by comparing the server's version code
 * with the installed one. The delayed redirect lives on `redirectHandler`, and `onDestroy` clears
 * it.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import java.util.Hashtable

import pelrerex.tbsbts.viewmodel.SplashViewModel

class SplashActivity : AppCompatActivity() {

    internal lateinit var welcomeText: TextView
    internal var username: String? = null
    internal var version: String? = null
    /**
     * `updateApp` opens this store page through an `ACTION_VIEW` intent.
     */
    internal var pelreRexUrl = "https://play.google.com/store/apps/details?id=pelrerex.tbsbts"

    /**
     * This stays 0 if the package lookup fails, so any positive server `versioncode` then leads to
     * the update dialog.
     */
    internal var buildversion: Int = 0
    private val redirectHandler = Handler()

    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A network that is still connecting counts as available; a null `activeNetworkInfo`
            // means there is no default network.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)

        // `ViewModelProviders.of(this)` scopes the model to this activity, so it survives
        // configuration changes.
        val splashViewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        supportActionBar!!.hide()
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
            buildversion = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            version = null
            buildversion  = 0
            e.printStackTrace()
        }

        // Offline, the server check is skipped and the normal delayed redirect is used.
        if (isNetworkAvailable) {
            splashViewModel.checkMaintenance()
        } else {
            splashRedirect()
        }

        // Registering after `checkMaintenance` loses nothing, because `LiveData` delivers its
        // latest value to an observer once the activity is active.
        splashViewModel.mutableHashTable.observe(this, object : Observer<Hashtable<String, String>> {
            override fun onChanged(it: Hashtable<String, String>?) {
                // The `!!` throws if null is posted. A missing key gives null, and `toString()`
                // turns that into the text "null", not "".
                val maintain =  it!!["maintenance"].toString()
                val vercode = it["versioncode"].toString()

                Log.e("tag","Network Maintanance: " + maintain)
                Log.e("tag","Network Vercode: " + vercode)

                // Example: with maintenance "0" and versioncode "12", a build of 10 shows the
                // update dialog, while a build of 12 or more redirects normally. A blank
                // maintenance value skips the version check entirely.
                if (maintain == "") {
                    splashRedirect()
                } else {
                    if (maintain == "1") {
                        maintenanceRedirect()
                    } else {
                        if (vercode != "") {
                            // `toInt()` throws `NumberFormatException` unless `vercode` is numeric
                            // text.
                            if (buildversion >= vercode.toInt()) {
                                splashRedirect()
                            } else {
                                // This branch schedules no redirect. "Update" opens the store and
                                // leaves the splash in place, while "Close" finishes the activity.
                                findViewById<TextView>(R.id.welcome_text).setText(R.string.newupdatebody)
                                val builder = AlertDialog.Builder(this@SplashActivity)
                                builder.setTitle(R.string.newupdatetitle)
                                builder.setMessage(R.string.newupdatebody)
                                builder.setPositiveButton("Update",  object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        updateApp()
                                    }
                                })
                                builder.setNeutralButton("Close", object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        finish()
                                    }
                                })
                                builder.show()
                            }
                        } else {
                            splashRedirect()
                        }
                    }
                }
            }
        })

        // The `!!` throws if the version lookup above failed and left `version` null.
        findViewById<TextView>(R.id.welcome_text).text = "version " + version!!
    }

    fun updateApp() {
        val uri = Uri.parse(pelreRexUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    fun maintenanceRedirect() {
        val intent = Intent(this@SplashActivity, MaintenanceActivity::class.java)
        startActivity(intent)
        // `finish()` removes the splash from the back stack, so backing out of the maintenance
        // screen does not return here.
        finish()
    }

    fun splashRedirect() {
        val sharedPreferences: SharedPreferences
        sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)

        // The stored "uname" value, or "" if none is saved, is kept in `username` before the
        // redirect is scheduled.
        username = sharedPreferences.getString("uname", "")

        // The 3000 ms delay keeps the splash visible before Main2Activity opens; leaving the splash
        // first cancels it (onDestroy).
        redirectHandler.postDelayed(object : Runnable {
            override fun run() {

                val i = Intent(this@SplashActivity, Main2Activity::class.java)
                startActivity(i)
                finish()
            }
        }, 3000)
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so the delayed redirect cannot open
        // `Main2Activity` after the splash is gone.
        redirectHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
