/*
 * Shows a bus seat map for one trip and lets the user pick a set number of seats, choose pick-up
 * and drop-off points and optional insurance, then hands everything to PaymentActivity. onCreate
 * reads the trip details from the intent and, when online, runs SeatBackground, whose SOAP result
 * goes to ShowSeat. ShowSeat stores the fares, fills both spinners and builds the seat table,
 * giving each open seat a ShowSeatClickListener. Those listeners share the quantityInt counter,
 * the parallel seatIdArray and seatDesnArray lists and one booked-state array, and each tap
 * re-attaches the proceed button's handler. Proceeding goes straight to payment when a user name
 * is stored; otherwise it goes through LoginPopup and LoginBackground.
 */
package pelrerex.tbsbts

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Hashtable
import java.util.Locale
import org.jetbrains.anko.toast
import org.ksoap2.serialization.SoapObject

class SeatActivity : AppCompatActivity() {

    /**
     * User name read from the "pref" preferences in onCreate. An empty string means no one is
     * signed in, and the seat confirm dialog checks this before going to payment.
     */
    internal var uname: String? = null
    /**
     * Maps each pick-up id to its description. PopulatePickUp fills it, and findPickUpId searches
     * it in reverse to turn the spinner's chosen text back into an id.
     */
    internal lateinit var pickUpHash: Hashtable<String, String>
    internal lateinit var dropOffHash: Hashtable<String, String>
    /**
     * PopulatePickUp overwrites this for every entry it reads, so after loading it holds the last
     * entry's description, and pickTime holds the last entry's time; ProceedToPayment sends these
     * two values.
     */
    internal var pickDesn: String? = ""
    internal var pickTime: String? = ""
    internal var dropDesn: String? = ""
    /**
     * Chosen seat ids and descriptions are kept as two parallel lists: index i in each belongs to
     * the same seat, so every add or removal must touch both lists.
     */
    internal var seatIdArray = ArrayList<String>()
    internal var seatDesnArray = ArrayList<String>()
    internal lateinit var company: String
    internal lateinit var companyVal: TextView
    internal lateinit var dateVal: TextView
    internal lateinit var priceVal: TextView

    // Get Previous Activity Data
    internal lateinit var tripid: String
    internal lateinit var tripno: String
    internal lateinit var departure: String
    internal lateinit var tripdate: String
    internal lateinit var userpickdate: String
    internal lateinit var from: String
    internal lateinit var to: String
    internal lateinit var timeposi: String
    internal lateinit var full_From: String
    internal lateinit var full_To: String

    internal lateinit var price: String
    internal lateinit var quantity: String
    /**
     * Number of seats the user must pick, read as an int extra that defaults to 0. The proceed
     * handler compares the picked count against it.
     */
    internal var quantIntForCalc: Int = 0
    internal lateinit var time: String

    // Get Ticket Prices
    internal lateinit var insurance: String
    internal lateinit var busType: String
    internal lateinit var departdate: String
    internal lateinit var terminalcharge: String
    internal lateinit var tripcode: String
    internal lateinit var adultprice: String
    internal lateinit var adultextra: String
    internal lateinit var adultdisc: String
    internal lateinit var onlinecharge: String
    internal lateinit var gstrate: String
    internal lateinit var ttlonlinecharge: String
    internal lateinit var insInstruct: TextView

    // Get Insurance Price & Info
    internal var compulsoryinsu: String? = null
    internal var name: String? = null
    internal var ic: String? = null
    internal var contact1: String? = null
    internal var contact2: String? = null
    internal var msgtocust: String? = null
    /**
     * Per-ticket fare copied from adultprice; InsurancePro adds the insurance amount to it.
     */
    internal lateinit var realAmountToDisplay: String

    // Drop and Pick Up Id Hash
    internal lateinit var pickId: String
    internal lateinit var dropId: String

    //Calculation Data
    internal var r: Float = 0f
    internal var totalPrice: Float = 0f
    internal var z: Float = 0f
    internal var b: Float = 0f
    internal var choose: Int = 0
    /**
     * Formatted total shown in priceVal and sent as totalamount. Only the insurance checkbox
     * listener assigns it.
     */
    private lateinit var finalAmount: String
    /**
     * Seats still left to pick. ShowSeat sets it from the quantity extra, each selection
     * decrements it and each deselection increments it.
     */
    internal var quantityInt: Int = 0
    internal var priceFloat: Double = 0.0

    internal lateinit var pickupCard: CardView
    internal lateinit var dropoffCard: CardView

    internal lateinit var pickupSpinner: Spinner
    internal lateinit var dropoffSpinner: Spinner

    internal lateinit var insuranceRadio: CheckBox

    internal lateinit var tosignup: TextView
    internal lateinit var toResetByEmail: TextView
    internal lateinit var toResetById: TextView
    internal lateinit var proceedPayment: Button

    /**
     * True only when an active network exists and is connected or connecting. It reflects the
     * device's network state and does not contact any server.
     */
    internal fun isNetworkAvailable(): Boolean {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.seat_layout)
        // A missing name reads as an empty string.
        val preferences = applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE)
        uname = preferences.getString("uname", "")
        supportActionBar!!.title = "Choose Seat"

        pickUpHash = Hashtable()
        dropOffHash = Hashtable()

        // Load Previous Screen Parameter
        tripid = intent.getStringExtra("tripid")!!
        tripno = intent.getStringExtra("tripno")!!
        departure = intent.getStringExtra("departure")!!
        tripdate = intent.getStringExtra("tripdate")!!
        userpickdate = intent.getStringExtra("userpickdate")!!
        from = intent.getStringExtra("from")!!
        to = intent.getStringExtra("to")!!
        timeposi = intent.getStringExtra("timeposi")!!
        company = intent.getStringExtra("company")!!
        price = intent.getStringExtra("price")!!
        quantity = intent.getStringExtra("quantity")!!
        quantIntForCalc = intent.getIntExtra("quantIntForCalc", 0)
        time = intent.getStringExtra("departtime")!!

        insInstruct = findViewById(R.id.insurance_instruct) as TextView
        companyVal = findViewById(R.id.company_value) as TextView
        priceVal = findViewById(R.id.price_value) as TextView
        dateVal = findViewById(R.id.date_value) as TextView

        companyVal.text = company
        dateVal.text = userpickdate

        val timeVal = findViewById(R.id.departTimeValue) as TextView
        timeVal.text = time

        // Load Extra Info To Confirm Page
        full_From = intent.getStringExtra("fullFrom")!!
        full_To = intent.getStringExtra("fullTo")!!

        val fromText2 = findViewById(R.id.fromText2) as TextView
        fromText2.text = intent.getStringExtra("fullFrom")

        val toText2 = findViewById(R.id.toText2) as TextView
        toText2.text = "[" + intent.getStringExtra("fullTo") + "]"

        dropoffSpinner = findViewById(R.id.dropoff_spinner) as Spinner
        pickupSpinner = findViewById(R.id.pickup_spinner) as Spinner

        proceedPayment = findViewById(R.id.proceed_payment) as Button

        insuranceRadio = findViewById(R.id.insurance_radio_btn) as CheckBox

        pickupCard = findViewById(R.id.pickup_id_card) as CardView
        dropoffCard = findViewById(R.id.drop_id_card) as CardView

        // Both branches do the same work: InsurancePro reads the checkbox itself and returns the
        // fare with or without insurance. The result is formatted with two decimals using US
        // symbols, e.g. 45.0 + 2.5 = 47.5 is shown as "47.50". The pattern forces no integer
        // digit, so 0.5 would show as ".50".
        insuranceRadio.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (!insuranceRadio.isChecked())
            {
                totalPrice = InsurancePro()
                val df = DecimalFormat("##.00", DecimalFormatSymbols(Locale.US))
                finalAmount = df.format(totalPrice.toDouble())
                priceVal.text = finalAmount
            }
            if (insuranceRadio.isChecked())
            {
                totalPrice = InsurancePro()
                val df = DecimalFormat("##.00", DecimalFormatSymbols(Locale.US))
                finalAmount = df.format(totalPrice.toDouble())
                priceVal.text = finalAmount
            }
        }

        // Shared with SeatBackground, which shows it while seats load and dismisses it before
        // ShowSeat runs.
        val progressDialog = ProgressDialog(this)
        if (isNetworkAvailable())
        {
            // userpickdate is passed in SeatBackground's departdate position. The callback runs on
            // the main thread, so ShowSeat can build views directly.
            val seatBackground = SeatBackground(progressDialog, tripid, tripno, userpickdate, tripdate, from, to, timeposi, object : SeatBackground.AsyncResponse {
                override fun processFinished(output: SoapObject?) {
                    ShowSeat(output)
                    realAmountToDisplay = adultprice
                }
            })
            seatBackground.execute()
        }
        else
        {
            // When offline no request is made, so the seat table and spinners stay empty and the
            // fare fields stay unset.
            toast(R.string.errormsg)
        }
    }

    fun ShowSeat(output: SoapObject?) {
        // output!! throws if the request returned null. Every fare value is kept as the string the
        // SOAP result gives and is parsed only later.
        insurance = output!!.getProperty("insurance").toString()
        busType = output.getProperty("bustype").toString()
        departdate = output.getProperty("departdate").toString()
        terminalcharge = output.getProperty("terminalcharge").toString()
        tripcode = output.getProperty("tripcode").toString()
        adultprice = output.getProperty("adultprice").toString()
        adultextra = output.getProperty("adultextra").toString()
        adultdisc = output.getProperty("adultdisc").toString()
        onlinecharge = output.getProperty("onlinecharge").toString()
        gstrate = output.getProperty("gstrate").toString()
        ttlonlinecharge = output.getProperty("ttlonlinecharge").toString()
        compulsoryinsu = output.getProperty("compulsoryInsu").toString()

        quantityInt = quantity.toInt()
        // realAmountToDisplay and insurance must be set before the checkbox is checked below: if
        // that call changes its state, the change listener runs at once and reads both fields.
        realAmountToDisplay = adultprice

        val insR = findViewById(R.id.insurance_rate) as TextView
        val insRadio = findViewById(R.id.insurance_radio_btn) as CheckBox
        insRadio.isChecked = true
        // Insurance can be unticked only when compulsoryInsu is exactly "0"; any other value
        // leaves the box checked and disabled.
        insRadio.isEnabled = compulsoryinsu == "0"
        // Set insurance price
        insR.text = "RM" + insurance

        // Load all seats
        val colOne = output.getProperty("col1").toString().toInt()
        val colTwo = output.getProperty("col2").toString().toInt()
        // One extra row is added for the gap between the two seat blocks when col2 is non-zero.
        // For example, col1 = 2 and col2 = 2 give 5 rows, with row index 2 as the gap; with col2 =
        // 0 there are col1 rows and no gap.
        val seatRows = if (colTwo == 0) colOne + colTwo else colOne + colTwo + 1

        // Get Seats Configuration
        val seatColumn = output.getProperty("row").toString().toInt()

        // Get Each Seat Information
        val seats = findViewById(R.id.seat_table) as TableLayout
        val soapObjectD = output.getProperty("details") as SoapObject

        // Store all seat as object
        var seatObject: SoapObject
        var counter = 0

        // e.g. 4 cells per row × 5 rows = 20, counting the gap row.
        val totalSeatArray: Int = seatColumn * seatRows

        // Populate pickup & dropoff
        PopulatePickUp(output)
        PopulateDropOff(output)

        // Indexed by each seat's seq, so every seq must lie in 0..totalSeatArray. An entry of 0
        // means free and 1 means picked, and every seat listener shares this one array.
        val bookedSeatArray = IntArray(totalSeatArray + 1)

        if (totalSeatArray == 0) {
            Toast.makeText(applicationContext, "Failed to retrieve seat information", Toast.LENGTH_LONG).show()
        } else {
            for (i in 0 until seatRows) {

                val tr = TableRow(applicationContext)
                tr.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                for (j in 0 until seatColumn) {

                    seatObject = soapObjectD.getProperty(counter) as SoapObject

                    val seq = seatObject.getAttribute("seq").toString().toInt()
                    val desn = seatObject.getAttribute("desn").toString()
                    val seatid = seatObject.getAttribute("seatid").toString()
                    val availablity = seatObject.getAttribute("avai").toString()
                    val type = seatObject.getAttribute("type").toString()

                    val flay = FrameLayout(applicationContext)
                    val txtViewNo = TextView(applicationContext)
                    txtViewNo.gravity = Gravity.CENTER

                    txtViewNo.text = desn

                    val imgSeat = ImageView(applicationContext)
                    imgSeat.setImageResource(R.drawable.busseat2)

                    flay.addView(imgSeat)
                    flay.addView(txtViewNo)

                    // Row colOne is the gap row: its cells show the gap image with no number. The
                    // details entry at counter is read there, but counter is not advanced, so the
                    // gap consumes no entries; in the 4 × 5 example, rows 0, 1, 3 and 4 use
                    // entries 0 to 15.
                    if (i == colOne) {
                        imgSeat.setImageResource(R.drawable.titi3)
                        txtViewNo.text = ""
                    } else {

                        // Only seats whose avai is "Y" get the toggle listener. Types A, OPE and
                        // MARK get the not-available image and a toast, BLOCK gets the locked
                        // image with no listener, and a type matching none of these keeps the
                        // normal image with no listener.
                        if (availablity == "Y") {
                            // Toggle selection of this seat
                            imgSeat.setOnClickListener(ShowSeatClickListener(this, bookedSeatArray, seq, imgSeat, seatid, desn))
                        } else {
                            if (type == "A" || type == "OPE" || type == "MARK") {
                                imgSeat.setImageResource(R.drawable.busseat2notavailable)
                                imgSeat.setOnClickListener { toast("Seat is not available!") }
                            }

                            if (type == "BLOCK") {
                                imgSeat.setImageResource(R.drawable.busseat2locked)
                            }

                            if (type == "") {
                                imgSeat.setImageResource(R.drawable.busseat2nothing)
                                txtViewNo.text = ""
                            }
                        }

                        // Increment By One
                        counter++
                    }

                    tr.addView(flay)
                }
                seats.addView(tr, TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    // POPUP DIALOG LOGIN LISTENER
    fun LoginPopup() {
        // Builds a login dialog from login_layout_popup. Its Login button hands both fields to
        // LoginPopupOkListener, and Close only dismisses the dialog. The three link views are
        // wired after show(), and each one leaves this screen.
        val progressDialog = ProgressDialog(this)
        val optDialog: AlertDialog.Builder
        val inflater = layoutInflater
        val loginLayout = inflater.inflate(R.layout.login_layout_popup, null)
        val usernameText = loginLayout.findViewById(R.id.userName) as EditText
        val passText = loginLayout.findViewById(R.id.passWord) as EditText

        tosignup = loginLayout.findViewById(R.id.toSignUp) as TextView
        toResetByEmail = loginLayout.findViewById(R.id.reset_via_email) as TextView
        toResetById = loginLayout.findViewById(R.id.reset_via_id) as TextView

        optDialog = AlertDialog.Builder(this)
        optDialog.setView(loginLayout)
        optDialog.setPositiveButton(R.string.login, LoginPopupOkListener(this, usernameText, passText, progressDialog))
        optDialog.setNegativeButton(R.string.close, DialogInterface.OnClickListener { dialog, which ->
        })
        optDialog.show()
        tosignup.setOnClickListener {
            ToSignUp()
        }
        toResetByEmail.setOnClickListener {
            ToResetByEmail()
        }
        toResetById.setOnClickListener {
            ToResetById()
        }
    }

    fun ToResetByEmail() {
        toast("Redirecting..")
        val reset = Intent(this, ResetByEmailActivity::class.java)
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so back does not return to the seat screen.
        reset.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(reset)
        finishAffinity()
    }

    fun ToResetById() {
        toast("Redirecting..")
        val reset = Intent(this, ResetByIdActivity::class.java)
        reset.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(reset)
        finishAffinity()
    }

    fun ToSignUp() {
        toast("Redirect To Sign Up..")
        // finishAffinity closes this screen and the same-affinity activities beneath it, so
        // sign-up does not return here on back.
        startActivity(Intent(this@SeatActivity, SignupActivityOne::class.java))
        finishAffinity()
    }

    fun ProceedToPayment(unameSend: String?, name: String?, ic: String?, contact1: String?, contact2: String?, seatIdArray: ArrayList<String>, seatDesnArray: ArrayList<String>) {
        val selectedPick = pickUpSelected()
        val selectedDrop = dropOffSelected()
        // insFloat is the fare including insurance when ticked, and insFloatToGive is the
        // insurance amount alone, or 0 when unticked. For example, a 45 fare with 2.5 insurance
        // gives 47.5 and 2.5.
        val insFloat = InsurancePro().toDouble()
        val insFloatToGive = InsuranceToSend().toDouble()
        // Manage Money Here
        val adultPriceFloat = adultprice.toDouble()
        val adultDiscFloat = adultdisc.toDouble()
        val terminalChargeFloat = terminalcharge.toDouble()
        val onlineChargeFloat = onlinecharge.toDouble()
        val gstFloat = gstrate.toDouble()
        val ttlFloat = ttlonlinecharge.toDouble()

        val tripCodeInt = tripcode.toInt()

        // These locals shadow the pickId and dropId fields, which hold the last loaded entry
        // rather than the selection. When a list is empty, the lookup yields "".
        val pickId = findPickUpId(selectedPick)
        val dropId = findDropOffId(selectedDrop)

        val proceedToPayment = Intent(this, PaymentActivity::class.java)
        proceedToPayment.putExtra("uname", unameSend)
        proceedToPayment.putExtra("tripid", tripid)
        proceedToPayment.putExtra("tripdate", tripdate)
        proceedToPayment.putExtra("departdate", departdate)
        proceedToPayment.putExtra("departure", departure)
        proceedToPayment.putExtra("busType", busType)
        proceedToPayment.putExtra("from", from)
        proceedToPayment.putExtra("to", to)

        proceedToPayment.putExtra("adultPriceFloat", adultPriceFloat)
        proceedToPayment.putExtra("adultextra", adultextra)
        proceedToPayment.putExtra("adultDiscFloat", adultDiscFloat)
        proceedToPayment.putExtra("terminalChargeFloat", terminalChargeFloat)
        proceedToPayment.putExtra("insFloat", insFloat)
        proceedToPayment.putExtra("onlineChargeFloat", onlineChargeFloat)
        proceedToPayment.putExtra("gstFloat", gstFloat)
        proceedToPayment.putExtra("ttlFloat", ttlFloat)

        proceedToPayment.putExtra("tripCodeInt", tripCodeInt)

        proceedToPayment.putExtra("pickId", pickId)
        proceedToPayment.putExtra("pickDesn", pickDesn)
        proceedToPayment.putExtra("pickTime", pickTime)
        proceedToPayment.putExtra("dropId", dropId)
        proceedToPayment.putExtra("dropDesn", dropDesn)
        proceedToPayment.putExtra("totalamount", finalAmount)
        proceedToPayment.putExtra("quantityInt", quantityInt)
        proceedToPayment.putExtra("quantIntForCalc", quantIntForCalc)
        proceedToPayment.putExtra("insFloatToGive", insFloatToGive)

        // Get Extra Parameter
        proceedToPayment.putExtra("departtime", time)
        proceedToPayment.putExtra("company", company)
        proceedToPayment.putExtra("payFrom", full_From)
        proceedToPayment.putExtra("payTo", full_To)
        proceedToPayment.putStringArrayListExtra("seatidarray", seatIdArray)
        proceedToPayment.putStringArrayListExtra("seatdesnarray", seatDesnArray)
        startActivity(proceedToPayment)
        // finish() removes the seat screen, so back from payment does not come here.
        finish()
    }

    /**
     * Reads pick_details, whose entries carry pick, desn and time attributes, into the spinner and
     * pickUpHash. With no entries, the pick-up card is hidden and the spinner gets no adapter,
     * which pickUpSelected avoids reading through its empty-hash check.
     */
    fun PopulatePickUp(output: SoapObject) {
        val soapObjectPick = output.getProperty("pick_details") as SoapObject

        // GET TOTAL PICK UP AVAILABLE
        val totalPickLength = soapObjectPick.propertyCount
        val pickUpArray = ArrayList<String>()

        if (totalPickLength != 0) {

            // Object To Store All Pick Up
            var pickUpObject: SoapObject

            for (i in 0 until totalPickLength) {
                pickUpObject = soapObjectPick.getProperty(i) as SoapObject

                pickId = pickUpObject.getAttribute("pick").toString()
                pickDesn = pickUpObject.getAttribute("desn").toString()
                pickTime = pickUpObject.getAttribute("time").toString()

                // Load it to Array
                pickUpArray.add(pickDesn!!)

                // Pick Up Hash Table
                pickUpHash.put(pickId, pickDesn!!)
            }

            // Populate Into
            val pickUpAdapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, pickUpArray)

            // Set To Spinner
            pickupSpinner.adapter = pickUpAdapter
        } else {
            pickupCard.setVisibility(View.GONE)
        }
    }

    /**
     * Works like PopulatePickUp on drop_details, whose entries have drop and desn attributes and
     * no time.
     */
    fun PopulateDropOff(output: SoapObject) {
        val soapObjectDrop = output.getProperty("drop_details") as SoapObject

        // GET TOTAL DROP OFF AVAILABLE
        val totalDropLength = soapObjectDrop.propertyCount
        val dropOffArray = ArrayList<String>()

        if (totalDropLength != 0) {
            // Object To Store All Drop Off
            var dropOffObject: SoapObject

            for (i in 0 until totalDropLength) {
                dropOffObject = soapObjectDrop.getProperty(i) as SoapObject

                dropId = dropOffObject.getAttribute("drop").toString()
                dropDesn = dropOffObject.getAttribute("desn").toString()

                // Load it to Array
                dropOffArray.add(dropDesn!!)

                // Drop Off Hash Table
                dropOffHash.put(dropId, dropDesn!!)
            }

            // Populate Into
            val dropOffAdapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, dropOffArray)

            // Set To Spinner
            dropoffSpinner.adapter = dropOffAdapter
        } else {
            dropoffCard.setVisibility(View.GONE)
        }
    }

    // Find Pick Up Id
    fun findPickUpId(desn: String): String {
        for ((key, value) in pickUpHash)
        {
            if (desn == value)
            {
                return key
            }
        }
        return ""
    }

    // Find Drop Off Id
    fun findDropOffId(desn: String): String {
        for ((key, value) in dropOffHash)
        {
            if (desn == value)
            {
                return key
            }
        }
        return ""
    }

    // Check whose selected for pick up
    fun pickUpSelected(): String {
        return if (pickUpHash.isEmpty())
        {
            ""
        }
        else
        {
            pickupSpinner.selectedItem.toString()
        }
    }

    // Check whose selected for drop off
    fun dropOffSelected(): String {
        return if (dropOffHash.isEmpty())
        {
            ""
        }
        else
        {
            dropoffSpinner.selectedItem.toString()
        }
    }

    /**
     * Both values are SOAP strings parsed with toFloat: for example, "45.00" and "2.50" give 47.5
     * when ticked and 45.0 otherwise. The result is for one fare only.
     */
    fun InsurancePro(): Float {
        if (insuranceRadio.isChecked)
        {
            return realAmountToDisplay.toFloat() + insurance.toFloat()
        }
        return realAmountToDisplay.toFloat()
    }

    /**
     * Insurance amount alone, sent to payment separately from the total; 0 when the box is
     * unticked.
     */
    fun InsuranceToSend(): Float {
        return if (insuranceRadio.isChecked())
        {
            insurance.toFloat()
        }
        else
        {
            0f
        }
    }

    /**
     * Loads the seat layout for the given trip. onPreExecute shows the shared dialog,
     * doInBackground calls CallSoap.Seat, and onPostExecute dismisses the dialog and passes the
     * result, which may be null, to the delegate on the main thread. Its parameter named
     * departdate receives userpickdate from onCreate.
     */
    private class SeatBackground constructor(var progressDialog: ProgressDialog, var tripid: String, var tripno: String, var departdate: String, var tripdate: String, var from: String, var to: String, var timeposi: String, var delegate: AsyncResponse) : AsyncTask<Void, Void, SoapObject?>() {

        var cs = CallSoap()

        interface AsyncResponse {
            fun processFinished(output: SoapObject?)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Loading Seats..")
            progressDialog.show()
        }

        override fun doInBackground(vararg voids: Void): SoapObject? {
            // Runs off the main thread.
            return cs.Seat(tripid, tripno, departdate, tripdate, from, to, timeposi)
        }

        override fun onPostExecute(result: SoapObject?) {
            super.onPostExecute(result)
            progressDialog.dismiss()
            delegate.processFinished(result)
        }

    }

    /**
     * Checks credentials with CallSoap.CheckLogin on a background thread and returns its string
     * unchanged. check is assigned only in doInBackground.
     */
    class LoginBackground//constructor
        (internal var username: String, internal var password: String, internal var progressDialog: ProgressDialog, var delegate: AsyncResponse) : AsyncTask<String, String, String>() {

        internal var cs = CallSoap()
        internal lateinit var check: String


        interface AsyncResponse {
            fun processFinish(output: String)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Signing In..")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: String): String {
            check = cs.CheckLogin(username, password)
            return check
        }

        override fun onPostExecute(result: String) {
            // Dismissed before the callback, which may go on to payment.
            progressDialog.dismiss()
            delegate.processFinish(result)
            super.onPostExecute(result)
        }

    }
    /**
     * Login button handler: it needs both fields non-empty and a network before running
     * LoginBackground. Only the exact reply "OK" counts as success: it then saves the name under
     * "uname" in the same "pref" file onCreate reads and goes to payment with the seats already
     * picked. seatActivity.uname itself is not changed.
     */
    class LoginPopupOkListener(private val seatActivity: SeatActivity,

                               private val  usernameLogAlert: EditText,
                               private val passwordLogAlert: EditText,
                               private val progressDialog: ProgressDialog) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

            val uname = usernameLogAlert.text.toString()
            val password = passwordLogAlert.text.toString()
            if(!TextUtils.isEmpty(uname)&&!TextUtils.isEmpty(password)){
                if(seatActivity.isNetworkAvailable()){

                    LoginBackground(uname,password,progressDialog,object : LoginBackground.AsyncResponse{
                        override fun processFinish(output: String) {

                            if(output=="OK"){
                                seatActivity.toast(R.string.loginsuccess)
                                val sharePref = seatActivity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                                val editor = sharePref.edit()
                                editor.putString("uname",uname)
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
     * No-op listener; an AlertDialog button closes its dialog after the listener runs.
     */
    object LoginPopupCancelListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }



    /**
     * Toggles one seat: chooseArray[seqInt] is 0 when free and 1 when picked, and quantityInt
     * counts the picks left. A pick needs quantityInt above 0; for example, with 2 to pick, the
     * third tap on a free seat shows the limit toast. Unpicking restores the image and the count
     * and removes the first index where both the id and the description match.
     */
    class ShowSeatClickListener(private val seatActivity: SeatActivity,private val chooseArray: IntArray, private val seqInt: Int,private val seatImage: ImageView,private val seatid: String,private val desn: String) : View.OnClickListener {

        override fun onClick(v: View?) {

            if(chooseArray[seqInt]==0){
                if(seatActivity.quantityInt!=0){
                    seatImage.setImageResource(R.drawable.busseat2choose)
                    chooseArray[seqInt]++
                    seatActivity.quantityInt--
                    seatActivity.seatIdArray.add(seatid)
                    seatActivity.seatDesnArray.add(desn)
                }else{
                    seatActivity.toast("Can choose ${seatActivity.quantity} only!")
                }
            }else{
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

            // The proceed button gets its handler only here, replaced on every seat tap while
            // online. onCreate sets none, so before the first such tap the button does nothing.
            if(seatActivity.isNetworkAvailable()){

                seatActivity.proceedPayment.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {

                        if(seatActivity.seatIdArray.isEmpty()){
                            seatActivity.toast("Please Choose Seat")
                        }else if(seatActivity.seatIdArray.size==seatActivity.quantIntForCalc){
                            val confirmSeatAlert = android.app.AlertDialog.Builder(seatActivity)
                            confirmSeatAlert.setTitle(R.string.confirmseat)
                            confirmSeatAlert.setPositiveButton(R.string.yes
                                    , object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // uname is the value read in onCreate. With none stored, the
                                    // user is asked to log in, and a successful login goes to
                                    // payment through LoginPopupOkListener.
                                    if(seatActivity.uname!=""){
                                        seatActivity.ProceedToPayment(seatActivity.uname,seatActivity.name,seatActivity.ic,seatActivity.contact1,seatActivity.contact2,seatActivity.seatIdArray,seatActivity.seatDesnArray)
                                    }else{
                                        val signInAlert = android.app.AlertDialog.Builder(seatActivity)
                                        signInAlert.setTitle(R.string.pleasesigninfirst)
                                        signInAlert.setMessage(R.string.pleasesignintoselectseat)
                                        signInAlert.setPositiveButton("OK",object: DialogInterface.OnClickListener{
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                               seatActivity.LoginPopup()
                                            }
                                        }).setNegativeButton(R.string.no,SignInCancelListener).show()
                                    }
                                }
                            }).setNegativeButton("No",
                                    ConfirmSeatCancelListener).show()
                        }else{
                            val seatNum = (seatActivity.quantIntForCalc - seatActivity.seatIdArray.size)
                            seatActivity.toast("Choose $seatNum more seat")
                        }
                    }
                })
            }else{
                seatActivity.toast(R.string.errormsg)
            }
        }

    }
    /**
     * Negative-button handler for the sign-in prompt; it does nothing, and the dialog closes on
     * its own.
     */
    object SignInCancelListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }
    /**
     * Negative-button handler for the seat confirm dialog; it does nothing, so the picks stay as
     * they are.
     */
    object ConfirmSeatCancelListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }


}
