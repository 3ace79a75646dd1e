/*
 * Same flow as the e-mail reset screen, but keyed by an ID typed into id_reset and handled by
 * ResetByIdViewModel.resetProcess. Observers on the view model's LiveData open a success dialog
 * when mtbresetresult is "1" and toast any text posted on mtbfailed. They also show or hide one
 * shared progress dialog when mtbloading is "1" or "0". The success dialog's OK button and the
 * back button both go to SplashActivity and finish this screen.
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
import pelrerex.tbsbts.viewmodel.ResetByIdViewModel

class ResetByIdActivity: AppCompatActivity() {

    internal lateinit var username: EditText
    private var cancelBtn: Button? = null
    private var resetBtn: Button? = null
    private var usernamestring : String?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_by_id_layout)

        val progressDialog = ProgressDialog(this)

        // The view model is scoped to this activity, so its LiveData survives configuration
        // changes and the observers below are tied to this activity's lifecycle.
        val rvm = ViewModelProviders.of(this).get(ResetByIdViewModel::class.java)

            // Only "1" is handled by this observer; any other result value, "0" included, produces
            // no dialog or toast here.
            rvm.mtbresetresult.observe(this, Observer{
                if(it=="1"){
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setMessage(R.string.resetsuccess)
                alertDialogBuilder.setNeutralButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            val intent = Intent(this@ResetByIdActivity, SplashActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }).show()
                }
            })

                rvm.mtbfailed.observe(this, Observer{
                    Toast.makeText(applicationContext,it,Toast.LENGTH_SHORT).show()
                })

        // The progress dialog is created once above, so repeated "1" values show the same
        // instance, and "0" dismisses it even when it is not showing.
        rvm.mtbloading.observe(this, Observer{
            if(it=="1"){
                progressDialog.setMessage("Loading..")
                progressDialog.show()
            }
            if(it=="0"){
                progressDialog.dismiss()
            }
        })


        val resetidbtn = findViewById<Button>(R.id.reset_btn)
        resetidbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The view is looked up on each click and its current text is passed on as it is,
                // whether empty or not.
                var resetid = findViewById<EditText>(R.id.id_reset)
                var stringIC = resetid.text.toString()
                rvm.resetProcess(stringIC)
            }
        })
        val backbtn = findViewById<Button>(R.id.goback)
        backbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ResetByIdActivity, SplashActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }
}
