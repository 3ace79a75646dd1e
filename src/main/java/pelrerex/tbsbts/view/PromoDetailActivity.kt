/*
 * Shows one promo, received as a JSON string extra, and runs its redeem through
 * PromoDetailViewModel. The redeem button passes the code, the stored username and the date window
 * to the view model. The activity then observes three LiveData values. The raw server reply goes
 * back to the view model, the resulting message map opens a result dialog, and a loading flag
 * shows or hides a progress dialog.
 */
package pelrerex.tbsbts.view

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.squareup.picasso.Picasso

import org.json.JSONObject

import pelrerex.tbsbts.CallSoap
import pelrerex.tbsbts.R
import pelrerex.tbsbts.viewmodel.PromoDetailViewModel

class PromoDetailActivity : AppCompatActivity() {

    val imgPath = "http://mobile.promo-api.example:90/promoapi/public/images/"

    val cs = CallSoap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promo_detail_layout)

        //progress dialog
        val progressbar = ProgressDialog(this)




        //model
        val model = ViewModelProviders.of(this).get(PromoDetailViewModel::class.java)

        val pref = applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Reads "uname" from the private "pref" file; if the key is missing, the username is an
        // empty string.
        val username = pref.getString("uname", "")


        val promo_json = intent.getStringExtra("data")
        // JSONObject throws if the extra is not valid JSON, and get throws if any of the six keys
        // below is missing, so the sender must supply all of them.
        val promo_data = JSONObject(promo_json)
        val promo_code = promo_data.get("promo_code").toString()
        val promo_name = promo_data.get("promo_name").toString()
        val promo_desc = promo_data.get("promo_desc").toString()
        val promo_pax = promo_data.get("promo_pax").toString()
        val promo_start = promo_data.get("promo_start_date").toString()
        val promo_end = promo_data.get("promo_end_date").toString()

        //set actionbar title
        supportActionBar?.setTitle(promo_name)

        //promo image
        val promoimg = findViewById<ImageView>(R.id.promo_detail_img)
        // The path repeats the code as folder and file name: code ABC loads images/ABC/ABC.png
        // under imgPath.
        Picasso.get().load(imgPath + promo_code + "/" + promo_code + ".png").into(promoimg)

        //promo start date & end date
        val promo_start_date = findViewById<TextView>(R.id.promo_detail_start)
        promo_start_date.text = promo_start

        val promo_end_date = findViewById<TextView>(R.id.promo_detail_end)
        promo_end_date.text = promo_end

        //promo description
        val promodesc = findViewById<TextView>(R.id.promo_detail_desc)
        promodesc.text = promo_desc


        //btn redeem
        val redeembtn = findViewById<Button>(R.id.redeem_btn)
        redeembtn.setOnClickListener {
                // Only starts the request; the result comes back through the observers below
                // rather than a return value.
                model.redeempromo(promo_code, username!!, promo_start, promo_end)
        }

        //server response
        model.mtbusersredeemresponse.observe(this, Observer {
            // The raw reply is handed back to the view model instead of being shown; the dialog
            // itself is driven by mtbusersredeemmsg.
            model.redeemresponsemsg(it)
        })

        //if redeem success / failed
        model.mtbusersredeemmsg.observe(this, Observer {
            // Expects String values under responseheader and responsebody and an Int drawable id
            // under responseimage; a missing or differently typed entry throws here.
            val header = it!!.get("responseheader") as String
            val body = it.get("responsebody") as String
            val img = it.get("responseimage") as Int

            msgpopup(header, body, img)
        })

        //progress dialog
        model.mtbloading.observe(this, Observer {
            // "1" shows the progress dialog and "0" dismisses it; any other value leaves it
            // unchanged.
            if(it == "1") {
                progressbar.setMessage("Loading..")
                progressbar.show()
            }

            if(it == "0") {
                progressbar.dismiss()
            }
        })
    }


    //popup
    fun msgpopup(header:String, body:String, img:Int) {
        val builder = AlertDialog.Builder(this)
        // Inflated with no parent because the AlertDialog provides the container once setView is
        // called.
        val dialogView = layoutInflater.inflate(R.layout.voucher_msg_alert, null)

        //message image
        val msgimg = dialogView.findViewById<ImageView>(R.id.msgimg)

        msgimg.setImageResource(img)

        //message header
        val header_msg = dialogView.findViewById<TextView>(R.id.msg_header)
        header_msg.text = header

        //message body
        val body_msg = dialogView.findViewById<TextView>(R.id.msg_id)
        body_msg.text = body

        builder.setView(dialogView)
        var mAlert = builder.show()
        // show() has already created the dialog window, so its default background can now be
        // swapped for the rounded one.
        mAlert.window!!.setBackgroundDrawableResource(R.drawable.rounded_corners)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
