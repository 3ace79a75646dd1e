/*
 * Shows the login screen and wires it to LoginViewModel. The login button passes the typed user
 * name and password to processLogin, and three LiveData values report the outcome. A success value
 * saves the user name and opens SplashActivity, loading values swap the button for a progress bar,
 * and a failure value is shown as a toast. The remaining buttons open the sign-up, reset or splash
 * screens, and each one finishes this activity so Back does not return here.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import kotlinx.android.synthetic.main.login_layout.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast

import pelrerex.tbsbts.viewmodel.LoginViewModel

class LoginActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_layout)
        supportActionBar?.hide()

        // ViewModelProviders.of(this) scopes the model to this activity. It therefore survives
        // configuration changes, and the observers below re-attach to the same LiveData.
        val lvm = ViewModelProviders.of(this).get(LoginViewModel::class.java)


        login_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                lvm.processLogin(userName.text.toString(),passWord.text.toString())
            }
        })

        // The emitted value is ignored. The stored user name is read from the text field at the
        // moment the result arrives, not captured at submission.
        lvm.mtbloginres.observe(this, Observer<String> { res: String ->

            this@LoginActivity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().apply {
                putString("uname", userName.text.toString())
                // Inside Kotlin's apply block this calls Editor.apply, which commits the edit
                // asynchronously.
                apply()
            }
            startActivity(intentFor<SplashActivity>())
            finish()

        })

        lvm.mtbloading.observe(this, Observer<String> { res: String ->

            if (res=="1"){
                login_btn.visibility=View.INVISIBLE
                login_progress_bar.visibility=View.VISIBLE
            }
            if (res=="0"){
                login_btn.visibility=View.VISIBLE
                login_progress_bar.visibility=View.INVISIBLE
            }

        })

        lvm.mtbloginfailed.observe(this, Observer<String> { res: String ->
            toast(res)
        })


        toSignUp.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                toast("Redirect To Sign Up..")
                startActivity(intentFor<SignupActivityOne>())
                finish()
            }
        })


        reset_via_email.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                toast("Redirecting..")
                startActivity(intentFor<ResetByEmailActivity>())
                finish()
            }
        })

        reset_via_id.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                toast("Redirecting..")
                startActivity(intentFor<ResetByIdActivity>())
                finish()
            }
        })


        back_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@LoginActivity, SplashActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }
}
