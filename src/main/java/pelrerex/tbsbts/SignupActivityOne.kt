/*
 * First step of a signup flow. It reads email, username, password and confirmation from the form
 * and checks them on the device. Each failed check shows an alert that fades out and is then
 * hidden. When all checks pass, a background task asks the server whether the email and username
 * are already taken. If both come back free, it opens SignupActivityTwo with the three values. The
 * button is disabled while the server check runs and re-enabled when the answer arrives or local
 * checks fail.
 */
package pelrerex.tbsbts

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.signup_layout_one.*
import org.jetbrains.anko.toast
import java.util.HashMap
import java.util.regex.Pattern

class SignupActivityOne : AppCompatActivity()
{

    /**
     * These are set only when the Next button is clicked, so the check methods below throw
     * UninitializedPropertyAccessException if they run before the first click.
     */
    private lateinit var email: String
    private lateinit var username: String
    private lateinit var password: String
    private lateinit var confirmpassword: String

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The `!!` throws if the theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.signup_layout_one)

        goToMainBtn.setOnClickListener {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            // finish() removes this screen from the back stack, so Back from the splash screen
            // does not return here.
            finish()
        }

        nextBtnOne.setOnClickListener {

            email = email_field.text.toString()
            username = username_field.text.toString()
            password = password_field.text.toString()
            confirmpassword = confirm_password_field.text.toString()

            // These calls are not short-circuited, so each invalid field shows its own alert in
            // the same tap.
            processEmail()
            processUsername()
            processPassword()

            nextBtnOne.text = "Loading.."
            nextBtnOne.isEnabled = false


            // The checks run again here, with && stopping at the first false one.
            if (processEmail() && processUsername() && processPassword())
            {

                // The result arrives on the main thread through processFinished, so views can be
                // changed directly there.
                CheckExistBackground(email, username, object : CheckExistBackground.AsyncResponse{

                    override fun processFinished(output: HashMap<String, String>) {

                        nextBtnOne.text = "Next"
                        nextBtnOne.isEnabled = true

                        // Keys match those set in doInBackground: "1" means free, "0" means taken.
                        val uMsg = output["uMsg"]
                        val eMsg = output["eMsg"]

                        // Both this block and the next can fire together, each scheduling its own
                        // hide.
                        if (uMsg == "0")
                        {
                            username_alert.text = "Username already exist"
                            username_alert.visibility = View.VISIBLE
                            fadeOut(username_alert)
                            timer()
                        }

                        if (eMsg == "0")
                        {
                            email_alert.text = "Email already exist"
                            email_alert.visibility = View.VISIBLE
                            fadeOut(email_alert)
                            timer()
                        }

                        // Any other value, such as "null" when a lookup returned nothing, shows no
                        // alert and does not navigate, but the button is still re-enabled.
                        if (eMsg == "1" && uMsg == "1")
                        {

                            // Scene transitions need API 21. The view dotone is shared with the
                            // next screen under the name "dottrans".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                toast("Proceed")

                                val intent = Intent(this@SignupActivityOne, SignupActivityTwo::class.java)
                                val options = ActivityOptions.makeSceneTransitionAnimation(this@SignupActivityOne, dotone, "dottrans")


                                intent.putExtra("email", email)
                                intent.putExtra("username", username)
                                intent.putExtra("password", password)
                                startActivity(intent, options.toBundle())
                            }
                            else
                            {
                                toast("Proceed")

                                val intent = Intent(this@SignupActivityOne, SignupActivityTwo::class.java)

                                intent.putExtra("email", email)
                                intent.putExtra("username", username)
                                intent.putExtra("password", password)
                                startActivity(intent)
                            }

                        }
                    }

                }).execute()
            }

            else
            {
                nextBtnOne.text = "Next"
                nextBtnOne.isEnabled = true
            }
        }
    }

    fun isEmailValid(email: String): Boolean
    {
        val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * This is reached only after the password has passed the empty and length checks in
     * processPassword.
     */
    fun checkPassword(): Boolean
    {
        return password == confirmpassword
    }

    fun checkEmailEmpty(): Boolean
    {
        return email.isEmpty()
    }

    fun checkUsernameEmpty(): Boolean
    {
        return username.isEmpty()
    }

    fun checkPasswordEmpty(): Boolean
    {
        return password.isEmpty()
    }

    fun processEmail(): Boolean
    {
        if (checkEmailEmpty())
        {
            email_alert.text = "Email cannot be empty"
            email_alert.visibility = View.VISIBLE
            fadeOut(email_alert)
            timer()

            return false
        }

        else
        {
            if (isEmailValid(email))
            {
                return true
            }

            else
            {
                email_alert.text = "Please enter a valid email address"
                email_alert.visibility = View.VISIBLE
                fadeOut(email_alert)
                timer()

                return false
            }
        }
    }

    fun processUsername(): Boolean
    {
        if (checkUsernameEmpty())
        {
            username_alert.text = "Username cannot be empty"
            username_alert.visibility = View.VISIBLE
            fadeOut(username_alert)
            timer()

            return false
        }

        else
        {
            return true
        }
    }

    /**
     * Checks run in order, and only the first failure is reported. "" gives the empty alert,
     * "abc12" (length 5) gives the length alert, and "abc123" goes on to the confirmation match.
     */
    fun processPassword(): Boolean
    {
        if (checkPasswordEmpty())
        {
            password_alert.text = "Password cannot be empty"
            password_alert.visibility = View.VISIBLE
            fadeOut(password_alert)
            timer()

            return false
        }

        else
        {
            if (password.length < 6)
            {
                password_alert.text = "Password must be at least 6 characters"
                password_alert.visibility = View.VISIBLE
                fadeOut(password_alert)
                timer()

                return false
            }

            else
            {
                if (checkPassword())
                {
                    return true
                }

                else
                {
                    confirm_password_alert.text = "Password not matched"
                    confirm_password_alert.visibility = View.VISIBLE
                    fadeOut(confirm_password_alert)
                    timer()

                    return false
                }
            }
        }
    }

    /**
     * Every call posts a separate hide that clears all four alerts, not just the one that was
     * shown.
     */
    fun timer()
    {
        // Hides all alerts again after two seconds
        Handler().postDelayed({
            email_alert.visibility = View.INVISIBLE
            username_alert.visibility = View.INVISIBLE
            password_alert.visibility = View.INVISIBLE
            confirm_password_alert.visibility = View.INVISIBLE
        }, 2000)
    }

    fun fadeOut(view: View)
    {
        val fade = AlphaAnimation(1f, 0f)
        fade.interpolator = AccelerateInterpolator()
        // The alert stays fully visible for 1000 ms and then fades over 1000 ms. The fade ends at
        // 2000 ms, the same moment timer hides the alerts.
        fade.startOffset = 1000
        fade.duration = 1000

        val animation = AnimationSet(false)
        animation.addAnimation(fade)
        view.animation = animation
    }

    /**
     * Runs two server lookups off the main thread and hands the results back through delegate.
     */
    class CheckExistBackground(internal var email: String, internal var username: String, var delegate: AsyncResponse): AsyncTask<Void, Void, HashMap<String, String>>()
    {

        internal val cs = CallSoap()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * A new map is created for each task instance, and each AsyncTask can be executed only
         * once.
         */
        internal val resultMap: HashMap<String, String> = HashMap()

        override fun doInBackground(vararg params: Void?): HashMap<String, String> {

            val emailResult = cs.EmailObject(email)
            val profileResult = cs.ProfileObject(username)

            // If a lookup returns null, the safe call gives null, and toString() turns it into the
            // string "null".
            val eMsg = emailResult?.getProperty("code").toString()
            val uMsg = profileResult?.getProperty("code").toString()


            resultMap["eMsg"] = eMsg
            resultMap["uMsg"] = uMsg

            return resultMap
        }

        interface AsyncResponse
        {
            fun processFinished(output: HashMap<String, String>)
        }

        override fun onPostExecute(result: HashMap<String, String>) {
            super.onPostExecute(result)
            // onPostExecute runs on the main thread, which is why the activity callback can update
            // views.
            delegate.processFinished(result)
        }
    }
}
