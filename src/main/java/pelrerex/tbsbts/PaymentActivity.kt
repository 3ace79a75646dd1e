/*
 * Shows the fare summary for a bus booking passed in through the launching Intent, builds one
 * passenger form per ticket, and starts payment through either a "W" gateway or a credit-card
 * gateway. onCreate reads the extras, computes the total, fills the summary views and passenger
 * cards, and then prefills every card from the user's profile in the background. PaymentProcess
 * confirms the seats in a background task. On code "0" it signs the amount with the returned
 * transaction number, fetches a gateway result in a second background task, hands the data to
 * WebcashActivity or CreditActivity, and finishes. The shared paymentStatics value, checked in
 * onResume, decides whether a success or failure dialog appears.
 */
package pelrerex.tbsbts

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.toast
import org.ksoap2.serialization.SoapObject

class PaymentActivity : AppCompatActivity() {

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance and outlives any one
         * activity. onResume treats "1" as success and "0" as failure, and the dismiss listeners
         * reset it to "" so the same dialog is not shown again.
         */
        var paymentStatics = ""
    }

    /**
     * Holds realTotalAmount as two decimals with a dot separator, for example 43.0 becomes
     * "43.00". Both gateway hashes and the amount sent to either gateway use this exact text, so
     * they always agree with each other.
     */
    internal lateinit var realTotalAmountString: String
    internal lateinit var departtime: String
    internal var fullInsPrice: Double = 0.0
    internal var fullAdminFee: Double = 0.0
    internal var quantityInt: Int = 0
    internal lateinit var pdPrice: TextView
    internal lateinit var pdTpip: TextView
    internal lateinit var pdOnlinechg: TextView
    internal lateinit var pdTotal: TextView
    internal lateinit var pdQuantity: TextView
    internal lateinit var pdDate: TextView
    internal lateinit var pdCompVal: TextView
    internal lateinit var pdSeatVal: TextView
    internal lateinit var timeformatted : String
    internal lateinit var company : String
    internal lateinit var price : String
    /**
     * Points only at the most recently built name field after the form loop; per-passenger access
     * goes through nameArray instead.
     */
    internal lateinit var nameEdtx : EditText
    internal lateinit var icEdtx : EditText
    internal lateinit var contactEdtx : EditText
    /**
     * Holds one field per passenger, with index i-1 for passenger i. The profile callback and
     * ConfirmSeatBg both rely on each list having quantIntForCalc entries.
     */
    internal lateinit var nameArray : ArrayList<EditText>
    internal lateinit var icArray : ArrayList<EditText>
    internal lateinit var contactArray : ArrayList<EditText>
    internal var priceDouble : Double = 0.0
    internal var quantIntForCalc : Int = 0
    internal var realTotalAmount : Double = 0.0
    internal var fullAdultPriceFloat : Double = 0.0
    internal lateinit var paymentGroup : RadioGroup
    internal lateinit var webCash : RadioButton
    internal lateinit var creditCard : RadioButton
    internal lateinit var paymentSelect : TextView
    internal lateinit var confirmPayment : Button
    internal lateinit var paymentCancel : Button
    internal lateinit var un : String
    internal lateinit var seatidarray : ArrayList<String>
    internal lateinit var seatdesnarray : ArrayList<String>
    internal lateinit var name : String
    internal lateinit var ic : String
    /**
     * Set only when the profile callback runs. WebcashPayment reads it through the W branch, so
     * reading this lateinit before that callback has finished throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var email : String
    internal lateinit var contact1 : String
    internal lateinit var contact2 : String
    internal lateinit var fullContact : String

    /**
     * A network that is still connecting also counts as available. PaymentProcess calls this
     * before starting either seat confirmation.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        return (networkInfo != null) && networkInfo.isConnectedOrConnecting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_layout)
        supportActionBar?.title = "Payment"

        pdPrice = findViewById(R.id.payment_details_price_val)
        pdTpip = findViewById(R.id.payment_details_tpip_val)
        pdOnlinechg = findViewById(R.id.payment_details_svccharge_val)
        pdTotal = findViewById(R.id.payment_details_total_val)
        pdQuantity = findViewById(R.id.payment_details_quantity_val)
        pdDate = findViewById(R.id.date_val)
        pdCompVal = findViewById(R.id.company_val)
        pdSeatVal = findViewById(R.id.seat_val)

        // The double-bang makes a missing "uname" extra throw inside onCreate. The same holds for
        // the seat lists, "departtime", "company" and "totalamount" below.
        un = intent.getStringExtra("uname")!!
        val tripid = intent.getStringExtra("tripid")
        val tripdate = intent.getStringExtra("tripdate")
        val departdate = intent.getStringExtra("departdate")
        val depart = this.intent.getStringExtra ("departure")
        val busType = this.intent.getStringExtra("busType")
        val from = intent.getStringExtra("from")
        val to = intent.getStringExtra("to")

        findViewById<TextView>(R.id.pay_from).text = intent.getStringExtra("payFrom")
        findViewById<TextView>(R.id.pay_to).text = "[" + intent.getStringExtra("payTo") + "]"

        val adultextra = intent.getStringExtra("adultextra")

        seatidarray = intent.getStringArrayListExtra("seatidarray")!!
        seatdesnarray = intent.getStringArrayListExtra("seatdesnarray")!!
        quantityInt = intent.getIntExtra("quantityInt", 0)

        val insFloatToGive = intent.getDoubleExtra("insFloatToGive", 0.0)

        val formatterInsFloatToGive = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        val formattedInsFloat = formatterInsFloatToGive.format(insFloatToGive)
        val decimalInsFloat = formattedInsFloat.toDouble()

        departtime = intent.getStringExtra("departtime")!!
        // Keeps the converted departure time. An unparseable value yields an empty string here
        // instead of an exception.
        timeformatted = changeDateFormat(departtime)

        company = intent.getStringExtra("company")!!
        price = intent.getStringExtra("totalamount")!!
        // Parses the string form of "totalamount" as the per-ticket price. Text that is not
        // numeric throws NumberFormatException.
        priceDouble = price.toDouble()
        quantIntForCalc = intent.getIntExtra("quantIntForCalc",0)

        val totalamount = intent.getDoubleExtra("totalamount", 0.0)
        val adultPriceFloat = intent.getDoubleExtra("adultPriceFloat",0.0)
        val adultDiscFloat = intent.getDoubleExtra("adultDiscFloat",0.0)
        val terminalChargeFloat =intent.getDoubleExtra("terminalChargeFloat", 0.0)
        val onlineChargeFloat = intent.getDoubleExtra("onlineChargeFloat", 0.0)
        val gstFloat = intent.getDoubleExtra("gstFloat", 0.0)
        val ttlFloat = intent.getDoubleExtra("ttlFloat", 0.0)

        val tripCodeInt = intent.getIntExtra("tripCodeInt",0)

        val pickId = intent.getStringExtra("pickId")
        val pickDesn = intent.getStringExtra("pickDesn")
        val pickTime = intent.getStringExtra("pickTime")

        val dropId = intent.getStringExtra("dropId")
        val dropDesn = intent.getStringExtra("dropDesn")

        // Calculate each variable and multiply by quantity
        fullAdultPriceFloat = quantIntForCalc * priceDouble
        // Multiplies the per-ticket insurance by the ticket count, for example 2 tickets at 1.50
        // give 3.00.
        fullInsPrice = quantIntForCalc * insFloatToGive
        fullAdminFee = quantIntForCalc * onlineChargeFloat
        // Insurance is not part of this total. Example: price 20.00, online charge 1.00, terminal
        // charge 0.50 and 2 tickets give (20 + 1 + 0.5) * 2 = 43.0.
        realTotalAmount = (priceDouble + onlineChargeFloat + terminalChargeFloat) * quantIntForCalc
        realTotalAmountString = String.format(Locale.US, "%.2f", realTotalAmount)

        Log.e("tag", "Price summary: " + totalamount + " " + priceDouble + " " + adultPriceFloat + " " + adultDiscFloat + " " + terminalChargeFloat + " " + onlineChargeFloat + " " + gstFloat )

        paymentGroup = findViewById(R.id.payment_group)
        webCash = findViewById(R.id.W)
        creditCard = findViewById(R.id.C)
        paymentSelect = findViewById(R.id.payment_select)

        confirmPayment = findViewById(R.id.payment_confirm)
        // The listener receives this activity and every booking value read above, including the
        // rounded insurance instead of the raw extra.
        confirmPayment.setOnClickListener(PaymentClickListener(this, un, tripid, tripdate, departdate, depart, busType, from, to,
            adultPriceFloat, adultextra, adultDiscFloat, terminalChargeFloat, decimalInsFloat, onlineChargeFloat, gstFloat, ttlFloat,
            tripCodeInt, pickId, pickDesn, pickTime, dropId, dropDesn, totalamount))


        paymentCancel = findViewById(R.id.payment_cancel)
        paymentCancel.setOnClickListener {

            finish()

        }

        // Shows per-ticket values formatted with the default locale, unlike the US-locale total
        // beneath them.
        pdPrice.text = String.format("%.2f", adultPriceFloat)
        pdTpip.text = String.format("%.2f", insFloatToGive)
        pdOnlinechg.text = String.format("%.2f", onlineChargeFloat)

        pdTotal.text = realTotalAmountString
        pdQuantity.text = quantIntForCalc.toString()
        pdDate.text = departdate + " , " + departtime
        pdCompVal.text = company
        pdSeatVal.text = seatForView(seatdesnarray)

        nameArray = ArrayList()
        icArray = ArrayList()
        contactArray = ArrayList()

        // Builds one card per ticket, and runs zero times when quantIntForCalc is 0, which leaves
        // the three lists empty.
        for (i in 1..quantIntForCalc) {

            println("aaa")

            val cardv = CardView(applicationContext)
            val lv = LinearLayout(applicationContext)
            lv.orientation = LinearLayout.VERTICAL

            val tv = TextView(applicationContext)

            // One LayoutParams object is shared by all three fields of a card, so each gets the
            // same fill size and 10-pixel top margin.
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT)
            lp.topMargin = 10

            nameEdtx = EditText(applicationContext)
            nameEdtx.setBackgroundResource(R.drawable.customfield)
            nameEdtx.layoutParams = lp

            icEdtx = EditText(applicationContext)
            icEdtx.setBackgroundResource(R.drawable.customfield)
            icEdtx.layoutParams = lp

            contactEdtx = EditText(applicationContext)
            contactEdtx.setBackgroundResource(R.drawable.customfield)
            contactEdtx.layoutParams = lp

            // The offsets keep the IDs of the three field kinds apart for up to 99 passengers. For
            // 3 tickets, names get 101 to 103, IC fields 201 to 203, and phone fields 301 to 303.
            nameEdtx.id = i + 100
            icEdtx.id = i + 200
            contactEdtx.id = i + 300

            lv.addView(tv)
            lv.addView(nameEdtx)
            lv.addView(icEdtx)
            lv.addView(contactEdtx)

            tv.text = "Please fill in passenger details"
            tv.setTextColor(Color.BLACK)
            tv.typeface = Typeface.DEFAULT_BOLD
            tv.textSize = 17f

            nameEdtx.hint = "Pax $i Name"
            icEdtx.hint = "Pax $i IC / Passport No"
            contactEdtx.hint = "Pax $i Phone No"
            contactEdtx.inputType = InputType.TYPE_CLASS_NUMBER

            nameArray.add(nameEdtx)
            icArray.add(icEdtx)
            contactArray.add(contactEdtx)

            cardv.addView(lv)

            // Each card is appended to prog_linear in passenger order, matching the order of the
            // three lists.
            findViewById<LinearLayout>(R.id.prog_linear).addView(cardv)

        }

        // Runs a background profile lookup for the user in un. Its callback fills the shared name,
        // ic, contact and email fields and overwrites anything typed into the passenger forms
        // before it returns.
        GetProfileDetails(un, object: GetProfileDetails.AsyncResponse {
            override fun processFinished(soapObject: SoapObject) {

                name = soapObject.getProperty("name").toString()
                ic = soapObject.getProperty("ic").toString()
                contact1 = soapObject.getProperty("mtel1").toString()
                contact2 = soapObject.getProperty("mtel2").toString()
                email = soapObject.getProperty("email").toString()
                // Joins the two phone properties with no separator, for example "0123" and "456"
                // become "0123456". The result goes into every contact field and into the W
                // payment data.
                fullContact = contact1 + contact2
                Log.e("tag", "Email is : " + email)

                // Fill every passenger form with the profile details
                for (i in 0 until quantIntForCalc) {
                    nameArray[i].setText(name)
                    icArray[i].setText(ic)
                    contactArray[i].setText(fullContact)
                }

                Log.e("tag", email)

            }
        }).execute()


    }

    /**
     * Joins seat designations with commas and no trailing comma, for example ["A1","A2","A3"]
     * gives "A1,A2,A3" and ["B4"] gives "B4". An empty list gives an empty string.
     */
    fun seatForView(seatdesnarray: ArrayList<String>): String {

        val sizeofArrayList = seatdesnarray.size
        var string = StringBuilder()

        for (i in 0 until sizeofArrayList) {

            val desn = seatdesnarray[i]

            if (sizeofArrayList == 1) {

                string.append(desn)
                string.append("")

            } else {

                string.append(desn)
                if (i < sizeofArrayList - 1) string.append(",")

            }

        }

        return string.toString()

    }

    /**
     * Validates the chosen method and the network, then runs ConfirmSeatBg with the form lists and
     * seat lists. The seat total it sends is realTotalAmount from onCreate, not the totalamount
     * argument. Each branch continues to its gateway only when the server replies with code "0". A
     * null reply or any other code shows a toast and leaves the user on this screen.
     */
    fun PaymentProcess(uname: String,
                       tripid: String,
                       tripdate: String,
                       departdate: String,
                       departure: String,
                       busType: String,
                       from: String,
                       to: String,
                       adultPriceFloat: Double,
                       adultextra: String,
                       adultDiscFloat: Double,
                       terminalChargeFloat: Double,
                       insFloat: Double,
                       onlineChargeFloat: Double,
                       gstFloat: Double,
                       ttlFloat: Double,
                       tripCodeInt: Int,
                       pickId: String,
                       pickDesn: String,
                       pickTime: String,
                       dropId: String,
                       dropDesn: String,
                       totalamount: Double,
                       name: String,
                       ic: String,
                       contact1: String) {

        val ipaycs = CallSoap()

        // Payment parameters
        var paymentMethod = if(webCash.isChecked) "W" else ""
        // If both buttons were checked, "C" wins because it is assigned last. If neither is
        // checked, the method stays empty and the final else shows a prompt.
        if (creditCard.isChecked) paymentMethod = "C"

        // Checkpoint
        if (paymentMethod != "") {

            if(isNetworkAvailable()) {

                // Webcash Transaction
                if (paymentMethod == "W") {

                    Log.e("tag", "The method is: " + paymentMethod) // proceed

                    // The server's reply supplies "transaction_no", which becomes the reference
                    // for the hash and the gateway request. The reply's "code" decides whether
                    // payment can go ahead.
                    ConfirmSeatBg(uname, tripid, tripdate, departdate, departure, busType, from, to, adultPriceFloat, adultextra,
                        adultDiscFloat, terminalChargeFloat, insFloat, onlineChargeFloat, gstFloat, ttlFloat, tripCodeInt, pickId, pickDesn, pickTime, dropId, dropDesn, paymentMethod, realTotalAmount, nameArray, icArray, contactArray, seatidarray, seatdesnarray, object : ConfirmSeatBg.AsyncResponse{
                            override fun processFinished(soapObject: SoapObject?) {

                                if (soapObject != null) {

                                    val transactionNo = soapObject.getProperty("transaction_no").toString()
                                    val code = soapObject.getProperty("code").toString()
                                    Log.e("tag", code)
                                    // On "0", the W merchant key and code, the transaction number,
                                    // the amount string and the "MYR" currency are hashed.
                                    // WebcashPayment then receives that signature together with
                                    // the user's email and joined phone number.
                                    if (code == "0") {
                                        // Hash the webcash
                                        val webcashHash = Hash1(applicationContext).Hashing(ipaycs.IPAY_MKEY, ipaycs.IPAY_MCODE, transactionNo, realTotalAmountString, "MYR")
                                        // Proceed to Webcash
                                        WebcashPayment(ipaycs.IPAY_MCODE,"",transactionNo,realTotalAmountString,"MYR","TBS Android Tickets",uname,email,fullContact,from + " - " + to, "UTF-8", "SHA256", webcashHash, ipaycs.IPAY_WEB_RESPONSE, ipaycs.IPAY_WEB_BACKEND)
                                        Log.e("tag", webcashHash)
                                    }

                                    else {

                                        toast("Cant proceed to payment. Please choose another seat.")

                                    }

                                }

                                else {

                                    toast("Error on processing your payment. Please try again.")

                                }

                            }

                        }).execute()



                }

                // Credit Card Transaction
                if (paymentMethod == "C") {

                    Log.e("tag", "The method is: " + paymentMethod) // proceed

                    ConfirmSeatBg(uname, tripid, tripdate, departdate, departure, busType, from, to, adultPriceFloat, adultextra,
                        adultDiscFloat, terminalChargeFloat, insFloat, onlineChargeFloat, gstFloat, ttlFloat, tripCodeInt, pickId, pickDesn, pickTime, dropId, dropDesn, paymentMethod, realTotalAmount, nameArray, icArray, contactArray, seatidarray, seatdesnarray, object : ConfirmSeatBg.AsyncResponse{
                            override fun processFinished(soapObject: SoapObject?) {

                                if (soapObject != null) {

                                    // Both properties are read only after the null check, so a
                                    // missing reply goes to the generic error toast instead.
                                    val transactionNo = soapObject.getProperty("transaction_no").toString()
                                    val code = soapObject.getProperty("code").toString()

                                    if (code == "0") {

                                        Log.e("tag", "Begin Hashing")
                                        // The credit-card hash takes the credit key, the merchant
                                        // ID, the transaction number and the same two-decimal
                                        // amount text used in the request.
                                        val creditHash = Hash1(applicationContext).HashingCredit(ipaycs.CREDIT_KEY, ipaycs.CREDIT_MERC_ID, transactionNo, realTotalAmountString)
                                        // Proceed to Credit Card
                                        CreditPayment(ipaycs.CREDIT_MERC_ID, transactionNo, realTotalAmountString, "3", creditHash, "HTTP", ipaycs.CREDIT_RETURN, "TBS Online Ticket Purchase")
                                        Log.e("tag", "Hashing = " + creditHash)

                                    }

                                    else {

                                        toast("Cant proceed to payment. Please choose another seat.")

                                    }

                                }

                                else {

                                    toast("Error")

                                }

                            }

                        }).execute()

                }

            } else {
                Toast.makeText(applicationContext, "Failed to connect. Please try again.", Toast.LENGTH_SHORT).show()
            }


        } else {

            Toast.makeText(applicationContext, "Please select payment method", Toast.LENGTH_SHORT).show()

        }

    }

    /**
     * Shows a progress dialog while WebcashTransactionBg fetches a result string off the main
     * thread. It then builds a slash-separated data string and opens WebcashActivity with both
     * values.
     */
    fun WebcashPayment(MCode: String, payId: String, refNo: String, amount: String, currency: String,
                       prodDesc: String, username: String, userEmail: String, userContact: String,
                       remark: String, lang: String, signatureType: String, signature: String, responseUrl: String, backendUrl: String) {

        val pDialog = ProgressDialog(this)
        WebcashTransactionBg(pDialog, object : WebcashTransactionBg.AsyncResponse {
            override fun processFinished(result: String) {

                // Example: reference "T1", amount "43.00", currency "MYR", description, user "u1",
                // email and phone give "T1/43.00/MYR/TBS Android Tickets/u1/<email>/<phone>", with
                // the placeholders replaced by real values.
                var datatoSend = ""

                datatoSend += refNo
                datatoSend += "/" + amount
                datatoSend += "/" + currency
                datatoSend += "/" + prodDesc
                datatoSend += "/" + username
                datatoSend += "/" + userEmail
                datatoSend += "/" + userContact

                Log.e("tag", datatoSend)
                Log.e("tag", result)

                toWebcash(datatoSend, result)

            }

        }).execute()

    }

    /**
     * Fetches a result string in CreditTransactionBg, then builds a form-style key=value string
     * for CreditActivity. The dialog created here is handed to the task.
     */
    fun CreditPayment(merchant_acc_no: String, merchant_tranid: String, amount: String,
                       transaction_type: String, txn_signature: String, response_type: String,
                       return_url: String, txn_desc: String) {

        val pDialog = ProgressDialog(this)

        Log.e("tag", "Processing payment")

        // Pass the methods
        CreditTransactionBg(pDialog, object : CreditTransactionBg.AsyncResponse {
            override fun processFinished(result: String) {

                var datatoSend = ""
                datatoSend += "MERCHANT_ACC_NO=" + merchant_acc_no
                datatoSend += "&MERCHANT_TRANID=" + merchant_tranid
                datatoSend += "&AMOUNT=" + amount
                datatoSend += "&TRANSACTION_TYPE=" + transaction_type
                datatoSend += "&TXN_SIGNATURE=" + txn_signature
                datatoSend += "&RESPONSE_TYPE=" + response_type
                // The "&" inside the return URL is written as %26 so it stays part of RETURN_URL
                // instead of starting a new top-level field. For example, amount "43.00" and user
                // "u1" give RETURN_URL=<url>?amount=43.00%26uname=u1.
                datatoSend += "&RETURN_URL=" + return_url + "?amount=" + amount + "%26uname=" + un
                datatoSend += "&TXN_DESC=" + txn_desc

                // CreditActivity is started before the two log lines run, and it receives the same
                // data that is logged.
                toCredit(datatoSend, result)

                Log.e("tag", "Credit data: " + datatoSend)
                Log.e("tag", "Credit result: " + result)

            }
        }).execute()
    }

    /**
     * Calling finish after starting WebcashActivity removes this payment form from the back stack.
     */
    fun toWebcash(data: String, result: String) {

        val intent = Intent(this, WebcashActivity::class.java)
        intent.putExtra("data", data)
        intent.putExtra("result", result)
        startActivity(intent)
        finish()

    }

    fun toCredit(data: String, result: String) {

        val intent = Intent(this, CreditActivity::class.java)
        intent.putExtra("data", data)
        intent.putExtra("result", result)
        startActivity(intent)

        Log.e("tag", "Data = " + data)
        Log.e("tag", "Result = " + result)

        finish()

    }

    /**
     * Creates its CallSoap in onPreExecute on the main thread, performs the CreditTrans call in
     * doInBackground on a worker thread, and passes the string back through the delegate on the
     * main thread. That last step lets the callback start activities.
     */
    private class CreditTransactionBg(progressDialog: ProgressDialog, var delegate: AsyncResponse) : AsyncTask<Void, Void, String>() {

        internal lateinit var cs: CallSoap

        override fun onPreExecute() {
            super.onPreExecute()

            cs = CallSoap()

        }

        override fun doInBackground(vararg voids: Void): String {

            return cs.CreditTrans()

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            delegate.processFinished(result)

        }

        interface AsyncResponse {
            fun processFinished(result: String)
        }
    }

    /**
     * Carries every booking value plus the passenger EditText lists into a single SeatConfirm call
     * made on a worker thread. It returns the reply, which may be null, to its delegate on the
     * main thread.
     */
    private class ConfirmSeatBg(
                                    var id: String,
                                    var tripid: String,
                                    var tripdate: String,
                                    var departdate: String,
                                    var departtime: String,
                                    var bustype: String,
                                    var from: String,
                                    var to: String,
                                    var adultprice: Double,
                                    var adultextra: String,
                                    var adultdisc: Double,
                                    var terminalcharge: Double,
                                    var insurance: Double,
                                    var onlinecharge: Double,
                                    var gstrate: Double,
                                    var ttlonlinecharge: Double,
                                    var tripcode: Int,
                                    var pick: String,
                                    var pick_desn: String,
                                    var pick_time: String,
                                    var drop: String,
                                    var drop_desn: String,
                                    var credittype: String,
                                    var totalamount: Double,
                                    var name: ArrayList<EditText>,
                                    var ic: ArrayList<EditText>,
                                    var contact: ArrayList<EditText>,
                                    internal var seatidarray: ArrayList<String>,
                                    internal var seatdesnarray: ArrayList<String>,
                                    var delegate: AsyncResponse ) : AsyncTask<Void, Void?, SoapObject?>() {

        lateinit var cs: CallSoap
        var desn: String? = null
        var seatId: Long = 0

        override fun onPreExecute() {
            super.onPreExecute()

            cs = CallSoap()
        }

        // The EditText lists are handed to SeatConfirm as they are, so the passenger text is
        // whatever the fields hold when this call runs.
        override fun doInBackground(vararg voids: Void?): SoapObject? {

            val seatinfo = cs.SeatConfirm(id,
                tripid,
                tripdate,
                departdate,
                departtime,
                bustype,
                from,
                to,
                adultprice,
                adultextra,
                adultdisc,
                terminalcharge,
                insurance,
                onlinecharge,
                gstrate,
                ttlonlinecharge,
                tripcode,
                pick,
                pick_desn,
                pick_time,
                drop,
                drop_desn,
                credittype,
                totalamount,
                name,
                ic,
                contact,
                seatidarray,
                seatdesnarray
            )

            return seatinfo
        }

        // The reply is passed on unchanged, including null, and PaymentProcess's callbacks handle
        // that case.
        override fun onPostExecute(soapObject: SoapObject?) {
            super.onPostExecute(soapObject)
            delegate.processFinished(soapObject)
        }

        interface AsyncResponse {
            fun processFinished(soapObject: SoapObject?)
        }
    }

    /**
     * Works like CreditTransactionBg, but it also shows the dialog before the call and dismisses
     * it before the delegate runs. That order means the delegate's next screen never starts with
     * the dialog still visible.
     */
    private class WebcashTransactionBg(internal var progressDialog: ProgressDialog, var delegate: AsyncResponse) : AsyncTask<Void, Void, String>() {

        internal lateinit var cs: CallSoap

        override fun onPreExecute() {
            super.onPreExecute()

            cs = CallSoap()
            progressDialog.setMessage("Loading Transaction..")
            progressDialog.show()

        }

        override fun doInBackground(vararg voids: Void): String {

            // Runs on a worker thread, keeping the SOAP request off the main thread.
            return cs.WebcashTrans()
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog.dismiss()

            delegate.processFinished(result)
        }

        interface AsyncResponse {
            fun processFinished(result: String)
        }
    }

    /**
     * Reads a four-digit 12-hour value and rewrites it as 24-hour "HH:mm" using the default
     * locale, for example "0930" becomes "09:30". A ParseException prints its stack trace and
     * yields an empty string.
     */
    fun changeDateFormat(time: String) : String {
        var inputFormat : SimpleDateFormat = SimpleDateFormat("hhmm")
        var outputFormat : SimpleDateFormat = SimpleDateFormat("HH:mm")
        var inputDateStr = time
        var date : String
        date = try {
            outputFormat.format(inputFormat.parse(inputDateStr)).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }

        return date
    }

    /**
     * Checks the shared paymentStatics every time the screen returns to the foreground. "1" shows
     * the success layout, "0" shows the failure layout, and any other value shows nothing.
     */
    override fun onResume() {
        super.onResume()

        Log.e("tag", "Resuming Transaction")
        Log.e("tag", "PaymentStatics = " + paymentStatics)

        if (paymentStatics == "1") {
            val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
            builder.setView(R.layout.payment_success)
                .setOnDismissListener { dialogInterface ->
                    paymentStatics = ""
                    // Dismissing the dialog, however it happens, clears the status first and then
                    // closes this screen.
                    finish()
                }
            builder.show()

            Log.e("tag", "Payment Success")
        }

        if (paymentStatics == "0") {
            val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
            builder.setView(R.layout.payment_fail)
                .setOnDismissListener { dialogInterface ->
                    paymentStatics = ""
                    finish()
                }
            builder.show()

            Log.e("tag", "Payment Failed")
        }
    }

    fun forgottenCode() {
        // Not implemented
    }
}
