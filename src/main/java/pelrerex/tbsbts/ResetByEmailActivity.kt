/*
 * Screen for requesting a password reset by e-mail address. The reset button passes the typed text
 * to ResetByEmailViewModel.resetProcess, and three LiveData observers react to what the view model
 * posts. The strings "1" and "0" either open the success dialog or show the failure toast, and
 * they also show or hide the progress dialog; any text posted on mtbfailed is toasted as it is.
 * The success dialog's OK button and the back button both return to SplashActivity and finish this
 * screen.
 */
package pelrerex.tbsbts

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import pelrerex.tbsbts.viewmodel.ResetByEmailViewModel

class ResetByEmailActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_by_email_layout)

        // ViewModelProviders.of(this) scopes the view model to this activity, so it and its
        // LiveData survive configuration changes. The observers below use the activity as owner
        // and are removed when it is destroyed.
        val rvm = ViewModelProviders.of(this).get(ResetByEmailViewModel::class.java)
        val progressDialog = ProgressDialog(this)

        // Only the exact strings "1" and "0" are acted on; any other value, including null, leaves
        // the screen as it is.
        rvm.mtbresetresult.observe(this, Observer{
            if(it=="1"){
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setMessage(R.string.resetsuccess)
                alertDialogBuilder.setNeutralButton("OK", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val intent = Intent(this@ResetByEmailActivity, SplashActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }).show()
            }
            if(it=="0"){
                Toast.makeText(applicationContext,"Failed to reset. Please try again.",Toast.LENGTH_SHORT).show()
            }
        })

        // progressDialog is created once in onCreate, so repeated "1" values reuse the same
        // dialog, and "0" dismisses it whether or not it is showing.
        rvm.mtbloading.observe(this, Observer{
            if(it=="1"){
                progressDialog.setMessage("Loading..")
                progressDialog.show()
            }
            if(it=="0"){
                progressDialog.dismiss()
            }
        })

        rvm.mtbfailed.observe(this, Observer{
            Toast.makeText(applicationContext,it,Toast.LENGTH_SHORT).show()
        })

        val backbtn = findViewById<Button>(R.id.goback)
        backbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ResetByEmailActivity, SplashActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

        val resetbtn = findViewById<Button>(R.id.reset_btn)
        resetbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The field is read when the button is clicked and its text is passed on
                // unchecked, even when it is empty.
                var resetemail = findViewById<EditText>(R.id.email_reset)
                var textEmail = resetemail.text.toString()
                rvm.resetProcess(textEmail)

            }
        })
    }
}
