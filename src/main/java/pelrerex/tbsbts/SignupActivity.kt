/*
 * Shows a read-only summary of signup details received through the launching Intent. When the
 * button is pressed, it submits them, together with fixed address, state and race values, to a
 * SOAP sign-up call on a background thread. onCreate reads the extras, fills the summary views and
 * wires both buttons. The signup listener checks connectivity and then starts SignupBackground
 * with a callback, which receives the returned SoapObject on the main thread and uses property 1
 * to choose between a success dialog and an error toast.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.jetbrains.anko.toast
import org.ksoap2.serialization.SoapObject

class SignupActivity : AppCompatActivity() {

    // lateinit -- used as variable which is non-null i.e should initialize later;
    // if it's not initialized then lateinit will create run-time exception
    private lateinit var signupBtn: Button

    internal lateinit var id: EditText
    internal lateinit var name: EditText
    internal lateinit var ic: EditText
    internal lateinit var email: EditText

    internal val ACTIVATION_LINK = "https://eticketing.example/ctsonline/Account/Activate"
    private lateinit var usernameval:String
    private lateinit var emailval:String
    private lateinit var passwordval:String
    private lateinit var nameval:String
    private lateinit var icval:String
    private lateinit var p1:String
    private lateinit var p2:String
    /**
     * Evaluated anew on each read, so every click sees connectivity at that moment; it is false
     * when there is no active network at all.
     */
    internal val isNetworkAvailable: Boolean // check if network connectivity was established
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup_layout)
        supportActionBar!!.hide()  // hides action bar for this activity.
        // Each of the seven extras is asserted non-null, so starting this screen without any one
        // of these keys throws here before any view is filled.
        usernameval = intent.getStringExtra("username")!!
        emailval = intent.getStringExtra("email")!!
        passwordval = intent.getStringExtra("password")!!
        nameval = intent.getStringExtra("name")!!
        icval = intent.getStringExtra("ic")!!
        p1 = intent.getStringExtra("p1")!!
        p2 = intent.getStringExtra("p2")!!



        val tusername = findViewById<TextView>(R.id.usernamesign)
        tusername.text = usernameval
        val tname = findViewById<TextView>(R.id.namesign)
        tname.text = nameval
        val temail = findViewById<TextView>(R.id.emailsign)
        temail.text = emailval
        val tic = findViewById<TextView>(R.id.icsign)
        tic.text = icval
        val tphone = findViewById<TextView>(R.id.phonesign)
        // The two phone parts are shown joined, e.g. p1 "012" and p2 "3456789" display as "012 -
        // 3456789", but they are sent to the server separately as mtel1 and mtel2.
        tphone.text = p1 + " - " + p2

        signupBtn = findViewById(R.id.signup_btn)

        // These listeners rely on signupBtn and the lateinit fields, so they must be wired only
        // after the extras are read and the views are looked up.
        Back() // back button returns to previous page
        Signup()
    }

    fun Back() {
        findViewById<Button>(R.id.backbtn).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Called after super.onBackPressed so that the closing transition uses the right-side
        // slide animations.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out)
    }

    // Generates when "Signup" button clicked.
    fun Signup() {
        signupBtn.setOnClickListener {
            // Values are taken from the fields filled in onCreate; the four address lines and the
            // postcode are sent as empty strings.
            val id = usernameval
            val pass = passwordval
            val name = nameval
            val ic = icval
            val add1 = "" // Can be empty
            val add2 = ""
            val add3 = ""
            val add4 = ""
            val state = "SELANGOR" // hardcoded value
            val postcode = ""
            val mtel1 = p1
            val mtel2 = p2
            val email = emailval
            val race = "O" // Hardcoded

            // Without a network the task is never created and only the error string resource is
            // toasted.
            if (isNetworkAvailable) {
                SignupBackground(
                    id,
                    pass,
                    name,
                    ic,
                    add1,
                    add2,
                    add3,
                    add4,
                    state,
                    postcode,
                    mtel1,
                    mtel2,
                    email,
                    race,
                    ACTIVATION_LINK,
                    object : SignupBackground.AsyncResponse {
                        // Generate after signup window executed.
                        override fun processFinished(output: SoapObject) {
                            // Property index 1 of the response is treated as the status; only the
                            // exact text "OK" counts as success, and any other text is shown as
                            // the error.
                            val status = output.getProperty(1).toString()
                            if (status == "OK") {
                                toast(status)

                                // alert dialog for successful signup
                                val builder: AlertDialog.Builder =
                                    AlertDialog.Builder(this@SignupActivity).apply {
                                        setView(R.layout.alert_success)
                                        setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
                                            startActivity(
                                                Intent(
                                                    this@SignupActivity,
                                                    Main2Activity::class.java
                                                )
                                            )
                                            // Clears this activity and those below it in the task,
                                            // so pressing back from Main2Activity does not return
                                            // to the signup screens.
                                            finishAffinity()
                                        })
                                    }
                                val dialog: AlertDialog = builder.create()
                                dialog.show()
                            } else {
                                // getProperty(1) returns error message
                                toast("Error: $status")
                            }
                        }
                    }).execute()
            } else {
                toast(R.string.errormsg)
            }
        }

    }


    /**
     * Each click creates a new instance carrying all form values as properties, because an
     * AsyncTask can be executed only once.
     */
    internal class SignupBackground(
        internal var id:String,
        internal var pass:String,
        internal var name:String,
        internal var ic:String,
        internal var add1:String,
        internal var add2:String,
        internal var add3:String,
        internal var add4:String,
        internal var state:String,
        internal var postcode:String,
        internal var mtel1:String,
        internal var mtel2:String,
        internal var email:String,
        internal var race:String,
        internal var activationLink:String,
        var delegate: AsyncResponse
    ) : AsyncTask<Void, Void, SoapObject>() {

        interface AsyncResponse {
            fun processFinished(output: SoapObject)
        }

        internal var cs: CallSoap = CallSoap()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs on a worker thread; whatever SignUp returns is passed unchanged to onPostExecute.
         */
        override fun doInBackground(vararg voids: Void): SoapObject? {
            return cs.SignUp(
                id,
                pass,
                name,
                ic,
                add1,
                add2,
                add3,
                add4,
                state,
                postcode,
                mtel1,
                mtel2,
                email,
                race,
                activationLink
            )
        }

        override fun onPostExecute(result: SoapObject) {
            super.onPostExecute(result)
            // onPostExecute runs on the main thread, which lets the callback show toasts and
            // dialogs directly.
            delegate.processFinished(result)
        }
    }
}
