package pelrerex.tbsbts

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import org.jetbrains.anko.toast

class SeatActivity : AppCompatActivity() {
    /**
     * Handles OK on the login dialog. Both fields must be non-empty and the network available
     * before LoginBackground runs. On success it saves the username and goes straight to payment
     * with the seats already chosen.
     */
    class LoginPopupOkListener(private val seatActivity: SeatActivity,

                               private val  usernameLogAlert: EditText,
                               private val passwordLogAlert: EditText,
                               private val progressDialog: ProgressDialog) : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {

            val uname = usernameLogAlert.text.toString()
            val password = passwordLogAlert.text.toString()
            if(!TextUtils.isEmpty(uname)&&!TextUtils.isEmpty(password)){
                if(seatActivity.isNetworkAvailable()){

                    LoginBackground(uname,password,progressDialog,object : LoginBackground.AsyncResponse{
                        override fun processFinish(output: String) {

                            // Only the exact string "OK" counts as success; any other output is
                            // reported as a wrong username or password.
                            if(output=="OK"){
                                seatActivity.toast(R.string.loginsuccess)
                                val sharePref = seatActivity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                                val editor = sharePref.edit()
                                editor.putString("uname",uname)
                                // apply() writes in the background, so payment is not held up by
                                // the disk write.
                                editor.apply()
                               seatActivity.ProceedToPayment(uname,seatActivity.name,seatActivity.ic,seatActivity.contact1,seatActivity.contact2,seatActivity.seatIdArray,seatActivity.seatDesnArray)
                            }
                            else{
                                seatActivity.toast(R.string.wrongunameandpword)

                            }
                        }
                    }).execute()
                }else{
                    seatActivity.toast(R.string.errormsg)
                }
            }else{
                seatActivity.toast(R.string.pleasefillinusernameandpword)
            }
        }

    }

    /**
     * Kept empty because AlertDialog buttons dismiss the dialog by themselves.
     */
    object LoginPopupCancelListener : DialogInterface.OnClickListener{
        override fun onClick(p0: DialogInterface?, p1: Int) {}
    }



    /**
     * Toggles one seat. chooseArray[seqInt] is 0 while the seat is free. quantityInt counts the
     * seats still allowed. Example: with 3 allowed, choosing two leaves quantityInt at 1.
     */
    class ShowSeatClickListener(private val seatActivity: SeatActivity,private val chooseArray: IntArray, private val seqInt: Int,private val seatImage: ImageView,private val seatid: String,private val desn: String) : View.OnClickListener {

        override fun onClick(p0: View?) {

            // A seat can be chosen only while quantityInt is above zero; otherwise the limit
            // message is shown and nothing changes.
            if(chooseArray[seqInt]==0){
                if(seatActivity.quantityInt!=0){
                    seatImage.setImageResource(R.drawable.busseat2choose)
                    chooseArray[seqInt]++
                    seatActivity.quantityInt--
                    seatActivity.seatIdArray.add(seatid)
                    // The id and description lists stay parallel: index i in both refers to the
                    // same seat.
                    seatActivity.seatDesnArray.add(desn)
                }else{
                    seatActivity.toast("Can choose ${seatActivity.quantity} only!")
                }
            }else{
                // Deselecting returns one seat to quantityInt and removes the first matching
                // id/description pair.
                seatImage.setImageResource(R.drawable.busseat2)
                chooseArray[seqInt] = 0;
                seatActivity.quantityInt++
                for(i in 0..(seatActivity.seatIdArray.size-1)){
                    if(seatActivity.seatIdArray[i]==seatid&&seatActivity.seatDesnArray[i]==desn){
                        seatActivity.seatIdArray.removeAt(i)
                        seatActivity.seatDesnArray.removeAt(i)
                        // the lists have shrunk, so stop before indexing past their end
                        break
                    }
                }
            }

            if(seatActivity.isNetworkAvailable()){

                // The listener is replaced on every seat click, so it always sees the current
                // selection. If the network is down on a click, the previous listener stays in
                // place.
                seatActivity.proceedPayment.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(p0: View?) {

                        if(seatActivity.seatIdArray.isEmpty()){
                            seatActivity.toast("Please Choose Seat")
                        }else if(seatActivity.seatIdArray.size==seatActivity.quantIntForCalc){
                            val confirmSeatAlert = android.app.AlertDialog.Builder(seatActivity)
                            confirmSeatAlert.setTitle(R.string.confirmseat)
                            confirmSeatAlert.setPositiveButton(R.string.yes
                                    , object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    // An empty uname means nobody is signed in, so the sign-in
                                    // prompt is shown instead of payment.
                                    if(seatActivity.uname!=""){
                                        seatActivity.ProceedToPayment(seatActivity.uname,seatActivity.name,seatActivity.ic,seatActivity.contact1,seatActivity.contact2,seatActivity.seatIdArray,seatActivity.seatDesnArray)
                                    }else{
                                        val signInAlert = android.app.AlertDialog.Builder(seatActivity)
                                        signInAlert.setTitle(R.string.pleasesigninfirst)
                                        signInAlert.setMessage(R.string.pleasesignintoselectseat)
                                        signInAlert.setPositiveButton("OK",object: DialogInterface.OnClickListener{
                                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                               seatActivity.LoginPopup()
                                            }
                                        }).setNegativeButton(R.string.no,SignInCancelListener).show()
                                    }
                                }
                            }).setNegativeButton("No",
                                    ConfirmSeatCancelListener).show()
                        }else{
                            val seatNum = (seatActivity.quantIntForCalc - seatActivity.seatIdArray.size)
                            seatActivity.toast("Choose ${seatNum.toString()} more seat")
                        }
                    }
                })
            }else{
                seatActivity.toast(R.string.errormsg)
            }
        }

    }
    object SignInCancelListener : DialogInterface.OnClickListener{
        override fun onClick(p0: DialogInterface?, p1: Int) {}
    }
    object ConfirmSeatCancelListener : DialogInterface.OnClickListener{
        override fun onClick(p0: DialogInterface?, p1: Int) {}
    }


}
