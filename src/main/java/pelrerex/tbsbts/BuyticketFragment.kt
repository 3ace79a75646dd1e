/*
 * Drives a step-by-step ticket search: the user picks a date, then a departure place, a
 * destination, a company and a quantity, and the matching trips are shown in a dialog. Each step
 * starts a background SOAP request through CallSoap, and its callback fills the next spinner, so
 * the spinners only become meaningful in that order. Code-to-name pairs from each reply are kept
 * in three Hashtables and later looked up by the displayed name to get the codes sent to the
 * server. Boolean signal flags decide which input card carries a highlighted border as the flow
 * advances.
 */
package pelrerex.tbsbts

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Hashtable
import java.util.Locale

import org.jetbrains.anko.toast
import org.ksoap2.serialization.SoapObject

/**
 * Fragment state is split between view references bound in onCreateView and lookup tables that
 * grow with each server reply and are never cleared while the fragment lives.
 */
class BuyticketFragment : Fragment(){
    internal lateinit var datePicker : EditText //global variable for DatePicker
    internal lateinit var searchTripBtn :Button
    /**
     * Set in onAttach and reset to null in onDetach, so it is non-null only while the fragment is
     * attached; the toasts, the adapter and the animations all use it.
     */
    internal var cont : Context? = null
    internal lateinit var fromSpinner: Spinner
    internal lateinit var toSpinner: Spinner
    internal lateinit var companySpinner : Spinner
    internal lateinit var quantitySpinner : Spinner
    internal lateinit var choosedatecard: CardView
    internal lateinit var choosefromcard: CardView
    internal lateinit var choosetocard: CardView
    internal lateinit var choosecompanycard: CardView
    internal lateinit var choosequantitycard: CardView
    internal lateinit var choosedaterel: RelativeLayout
    internal lateinit var choosefromrel: RelativeLayout
    internal lateinit var choosetorel: RelativeLayout
    internal lateinit var choosecompanyrel: RelativeLayout
    internal lateinit var tripRecyclerView: RecyclerView
    internal lateinit var tripsAdapter: TripsAdapter
    internal lateinit var datetext :TextView
    internal lateinit var fromtext :TextView
    internal lateinit var totext :TextView
    internal lateinit var companytext :TextView
    internal lateinit var quantitytext :TextView

    companion object {
        var result: SoapObject? = null
    }

    /**
     * Each of these maps a server code to its display name, filled by the matching dropdown
     * callback; put with an existing code replaces the name, so repeated requests don't duplicate
     * entries.
     */
    internal val toHashtable : Hashtable<String,String> = Hashtable()
    /**
     * Besides the server's companies, this always holds the pair "*" to "All" once a company reply
     * has arrived.
     */
    internal val compHashtable : Hashtable<String,String> = Hashtable()
    internal val fromHashtable : Hashtable<String,String> = Hashtable()
    internal lateinit var toListAdapter : ArrayAdapter<String> //for To DropDown
    internal lateinit var compAdapter : ArrayAdapter<String> //for Company DropDown

    /**
     * Only the date flag starts true, so cardsDynamic in onCreateView highlights the date card
     * first; cardsDecision later moves the highlight from card to card.
     */
    var choosedatesignal = true //highlight flags for the date, from, to and company cards
    var choosefromsignal = false
    var choosetosignal = false
    var choosecompanysignal = false

    /**
     * Written by the search click handler just before each trip request and read when building
     * TripsModel rows, so the rows carry the quantity chosen at click time.
     */
    internal var quantIntForCalc : Int = 0
    /**
     * Captured when the company request is started and sent with it, so a later date change
     * doesn't alter that request.
     */
    internal lateinit var dateComp : String //global variable for Date after selecting date

    /**
     * Counts a network as usable when one is active and connected or still connecting; a missing
     * active network returns false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Binds every view first, then runs the entrance animation, fills the fixed quantity list,
     * wires the date field and paints the cards; the later steps need the views to be bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ticketLayout: View = inflater.inflate(R.layout.buyticket_layout, container, false)

        datePicker = ticketLayout.findViewById(R.id.date_picker)
        fromSpinner = ticketLayout.findViewById<SearchableSpinner>(R.id.spinner_from)
        toSpinner = ticketLayout.findViewById<SearchableSpinner>(R.id.to_spinner)
        companySpinner = ticketLayout.findViewById<SearchableSpinner>(R.id.company_spinner)
        quantitySpinner = ticketLayout.findViewById(R.id.quantity_spinner)
        searchTripBtn = ticketLayout.findViewById(R.id.search_trip_btn)
        choosedatecard = ticketLayout.findViewById(R.id.choose_date_card)
        choosefromcard = ticketLayout.findViewById(R.id.choose_from_card)
        choosetocard = ticketLayout.findViewById(R.id.to_card)
        choosecompanycard = ticketLayout.findViewById(R.id.company_card)
        choosequantitycard = ticketLayout.findViewById(R.id.quantity_card)
        choosedaterel = ticketLayout.findViewById(R.id.choosedaterel)
        choosefromrel = ticketLayout.findViewById(R.id.choosefromrel)
        choosetorel = ticketLayout.findViewById(R.id.choosetorel)
        choosecompanyrel = ticketLayout.findViewById(R.id.choosecompanyrel)
        datetext = ticketLayout.findViewById(R.id.calendar_icon)
        totext = ticketLayout.findViewById(R.id.to_text)
        fromtext = ticketLayout.findViewById(R.id.from_text)
        companytext = ticketLayout.findViewById(R.id.company_text)
        quantitytext = ticketLayout.findViewById(R.id.quantity_text)
        datetext.labelFor = R.id.calendar_icon
        datetext.labelFor = R.id.choosedatetext2
        datetext.labelFor = R.id.date_picker

        fromtext.labelFor = R.id.choosefromtext2
        fromtext.labelFor = R.id.spinner_from
        fromtext.labelFor = R.id.fromrel

        totext.labelFor = R.id.totext2
        totext.labelFor = R.id.to_spinner
        totext.labelFor = R.id.torel

        companytext.labelFor = R.id.company_spinner
        companytext.labelFor = R.id.choosecompanytext2
        companytext.labelFor = R.id.companyrel

        quantitytext.labelFor = R.id.choosequantitytext2
        quantitytext.labelFor = R.id.choosequantityrel
        quantitytext.labelFor = R.id.quantity_spinner

        // The six views slide in from the left one after another, staggered by the offsets set in
        // animate.
        animate(choosedatecard, choosefromcard, choosetocard, choosecompanycard, choosequantitycard, searchTripBtn)
        PopulateQuantity()
        DatePicker() //call DatePicker when fragment is created
        cardsDynamic()
        return ticketLayout
    }


    //Mark: Animations
    fun animate(
        choosedatecard: CardView,
        choosefromcard: CardView,
        choosetocard: CardView,
        choosecompanycard: CardView,
        choosequantitycard: CardView,
        searchTripBtn: Button
    ) {
        // All six use the platform slide_in_left animation; only the start offsets differ: 0, 50,
        // 80, 110, 140 and 170 ms, so each view starts 30 ms after the one before it, apart from
        // the first 50 ms gap.
        var datecardAnim:Animation = AnimationUtils.loadAnimation(cont, android.R.anim.slide_in_left)
        var fromcardAnim:Animation = AnimationUtils.loadAnimation(cont, android.R.anim.slide_in_left)
        fromcardAnim.startOffset =50
        var tocardAnim:Animation = AnimationUtils.loadAnimation(cont, android.R.anim.slide_in_left)
        tocardAnim.startOffset=80
        var companycardAnim:Animation = AnimationUtils.loadAnimation(cont, android.R.anim.slide_in_left)
        companycardAnim.startOffset=110
        var quantitycardAnim:Animation = AnimationUtils.loadAnimation(cont, android.R.anim.slide_in_left)
        quantitycardAnim.startOffset=140
        var searchbtnAnim:Animation = AnimationUtils.loadAnimation(cont, android.R.anim.slide_in_left)
        searchbtnAnim.startOffset=170

        choosedatecard.startAnimation(datecardAnim)
        choosefromcard.startAnimation(fromcardAnim)
        choosetocard.startAnimation(tocardAnim)
        choosecompanycard.startAnimation(companycardAnim)
        choosequantitycard.startAnimation(quantitycardAnim)
        searchTripBtn.startAnimation(searchbtnAnim)
    }

    //Search Trip
    fun SearchTrip(){
        // Only sets the click listener; each company selection calls this again and replaces the
        // previous listener, and the search itself runs only when the button is tapped.
        searchTripBtn.setOnClickListener( object :View.OnClickListener{
            override fun onClick(v: View?) {
                //get every field
                val date :String = datePicker.text.toString()
                val quantNum : String = quantitySpinner.selectedItem.toString()
                val fromLocation :String = fromSpinner.selectedItem.toString()
                // The quantity list only holds "1" to "5", so toInt always parses here.
                val quant : Int = quantNum.toInt()
                quantIntForCalc = quantNum.toInt()
                val toLocation :String = toSpinner.selectedItem.toString()

                //get To Code
                var toCode=""
                // Reverse lookup from displayed name to code; if no entry matches, for example the
                // "please select" row, toCode stays empty, and if several codes share a name,
                // whichever the Hashtable yields last wins.
                for ((code, municipality) in toHashtable) {
                    if (toLocation == municipality) {
                        toCode = code
                    }
                }

                val compLocation: String = companySpinner.selectedItem.toString()

                //get company Code
                var compCode=""
                // The "All" entry maps back to "*", so choosing All sends "*" as the company code.
                for ((code, description) in compHashtable) {
                    if (compLocation == description) {
                        compCode = code
                    }
                }

                //get From Code
                var fromCode=""
                // The same name-to-code lookup for the departure place; an unmatched name leaves
                // fromCode empty.
                for ((code, municipality) in fromHashtable) {
                    if (fromLocation == municipality) {
                        fromCode = code
                    }
                }

                //Check internet
                val progressDialog :ProgressDialog = ProgressDialog(activity)

                // The request is only started when a network is reported; otherwise just the error
                // toast is shown and no dialog appears.
                if(isNetworkAvailable()){
                    TripBackground(date, fromCode,  toCode,  compCode, quant, progressDialog, object : TripBackground.AsyncResponse{
                        override fun processFinished(output: SoapObject) {
                            // The reply's "msg" property decides the outcome: exactly "OK" means
                            // trips were found, and any other value shows the "No Trip Found"
                            // toast.
                            val msg : String = output.getProperty("msg").toString()
                            if(msg == "OK"){
                                //Make sure fields are not empty.
                                if (TextUtils.isEmpty(fromLocation) || TextUtils.isEmpty(toCode) || TextUtils.isEmpty(date)|| TextUtils.isEmpty(compCode)) {
                                    cont!!.toast("Please fill in all fields")
                                } else {

                                    //Main Logic begins here
                                    val details : SoapObject = output.getProperty("details") as SoapObject

                                    TripResultAlert(details)
                                }
                            }else{
                                Toast.makeText(cont, "No Trip Found" , Toast.LENGTH_SHORT).show()
                            }
                        }
                    }).execute()

                } else{
                    Toast.makeText(cont, R.string.errormsg, Toast.LENGTH_SHORT).show()
                }


            }
        } )
    }

    //#MARK TripResultAlert
    fun TripResultAlert(details: SoapObject) {
        // Starts empty and is handed to the adapter before it is filled; the loop below adds the
        // rows and notifyDataSetChanged then makes the list draw them.
        val tripModelArrayList = ArrayList<TripsModel>()
        // Each child property of details is one trip, so this count is both the number shown in
        // the header and the number of rows built below.
        val rowCount:Int = details.getPropertyCount()

        val dropV = companySpinner.selectedItem.toString()
        val datetxt :String = datePicker.text.toString()
        val fromdrop :String = fromSpinner.selectedItem.toString()
        val tostring :String = toSpinner.selectedItem.toString()
        val quantityIntStr = quantitySpinner.selectedItem.toString()


        val inflater : LayoutInflater = (requireActivity().layoutInflater)
        // Inflated without a parent because it becomes the custom view of the AlertDialog built
        // below.
        val view = inflater.inflate(R.layout.trips_recycler, null)
        val slideAnim = AnimationUtils.loadAnimation(requireActivity().applicationContext, android.R.anim.slide_in_left)
        view.animation = slideAnim

        val operatorName : TextView = view.findViewById(R.id.operator_name)
        val dateHeader : TextView = view.findViewById(R.id.date_header)
        val fromText : TextView = view.findViewById(R.id.fromText)
        val toText : TextView = view.findViewById(R.id.toText)
        val tripCountValue : TextView = view.findViewById(R.id.tripCountValue)

        operatorName.text = dropV
        dateHeader.text = datetxt
        fromText.text = fromdrop
        toText.text = tostring
        tripCountValue.text = rowCount.toString()

        tripRecyclerView = view.findViewById(R.id.trips_recycler_list)
        // The adapter also receives the chosen departure and destination names, which are the same
        // for every row of this search.
        tripsAdapter = TripsAdapter(tripModelArrayList, cont!!, fromdrop, tostring)
        val lm = LinearLayoutManager(cont)
        tripRecyclerView.layoutManager = lm
        tripRecyclerView.itemAnimator = DefaultItemAnimator()
        tripRecyclerView.adapter = tripsAdapter

        // Every trip child must be a SoapObject carrying all the attributes read below; each value
        // is turned into a String with toString before it is stored in the model.
        for (i in 0 until rowCount ) {
            val tripModel : SoapObject = details.getProperty(i) as SoapObject
            val compdesc: String = tripModel.getAttribute("compdesc").toString()
            val departtime: String = tripModel.getAttribute("departtime").toString()
            val price: String = tripModel.getAttribute("price").toString()
            val routedetail : String = tripModel.getAttribute("routedetail").toString()
            val totalseat: String = tripModel.getAttribute("totalseat").toString()
            val tripid: String = tripModel.getAttribute("tripid").toString()
            val tripno: String = tripModel.getAttribute("tripno").toString()
            val tripdate: String = tripModel.getAttribute("tripdate").toString()
            val timeposi: String = tripModel.getAttribute("timeposi").toString()
            val seatoccupied: String = tripModel.getAttribute("seatoccupied").toString()
            val fullroutedetail: String = tripModel.getAttribute("fullroutedetail").toString()
            val currency: String = tripModel.getAttribute("currency").toString()
            val embed: String = tripModel.getAttribute("embed").toString()
            val from: String = tripModel.getAttribute("from").toString()
            val to: String = tripModel.getAttribute("to").toString()
            val insurance: String = tripModel.getAttribute("insurance").toString()



            // The date and both quantity forms come from the fragment's current inputs, not from
            // the trip reply; every other argument is the trip's attribute read above.
            tripModelArrayList.add(
                TripsModel(datePicker.text.toString(), quantIntForCalc, quantityIntStr, compdesc, routedetail,
                departtime, price, totalseat, tripid, tripno, tripdate,
                timeposi, seatoccupied, fullroutedetail, currency, embed,
                from, to, insurance)
            )

        }
        tripsAdapter.notifyDataSetChanged()


        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        // this is set the view from XML inside AlertDialog
        alertDialog.setView(view)

        // The click handler does nothing by itself; the button is there so the user can close the
        // dialog.
        alertDialog.setNeutralButton(R.string.close, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) { }
        })
        alertDialog.show()
    }

    //MARK: Date Picker
    fun DatePicker()
    {
        val myCalendar = Calendar.getInstance()
        val Date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            // only YEAR, MONTH and DAY_OF_MONTH are taken from the date the user picked;
            // HOUR, MINUTE, SECOND and MILLISECOND are left untouched.
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            UpdateDateField(myCalendar)
        }
        // Making the field non-focusable stops the keyboard from opening, so the date can only be
        // set through the dialog opened by the click below.
        datePicker.setFocusable(false)
        datePicker.setClickable(true)
        datePicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DatePickerDialog(
                    requireActivity(), Date,
                    // open DatePickerDialog at the calendar's current date
                    myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],
                    myCalendar[Calendar.DAY_OF_MONTH]
                ).show()
            }
        })
    }


    //#MARK UpdateDateField
    fun UpdateDateField(calendar: Calendar) {
        // Calendar months are zero-based but MM prints them one-based, so monthOfYear 2 with day 5
        // gives "05/03/" plus the year; Locale.US keeps the digits ASCII.
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        datePicker.setText(sdf.format(calendar.time))
        // Every date change restarts the flow from the departure list, which also moves the
        // highlight to the From card.
        if (isNetworkAvailable()) {
            PopulateFromDropdown()
        } else {
            Toast.makeText(cont, R.string.errormsg, Toast.LENGTH_SHORT).show()
        }
    }

    //#MARK Populate From Dropdown
    fun PopulateFromDropdown(){
        // The "please select" prompt is always row 0; it has no entry in fromHashtable, so
        // selecting it starts nothing.
        val spinnerArray = ArrayList<String>()
        spinnerArray.add(getString(R.string.pleaseselect))
        cardsDecision(false,true,false,false) //Mark:  Highlight the From card
        // The request is started here, but its callback runs later on the main thread, after the
        // adapter below has already been attached to this same list.
        fromBackground("", object :fromBackground.AsyncResponse{
            override fun processFinished(output: SoapObject) {
                val from : SoapObject = output.getProperty("details") as SoapObject
                val rowCount :Int = from.getPropertyCount()
                spinnerArray.add("TBS")

                for (i  in 0 until rowCount){
                    val municipality :SoapObject = from.getProperty(i) as SoapObject
                    val location = municipality.getAttribute("desc").toString()
                    val locationCode = municipality.getAttribute("code").toString()

                    // The code is the key and the description the value; the selection listener
                    // below searches the values to find the code again.
                    fromHashtable[locationCode] = location

                    spinnerArray.add(location)
                }
                // The adapter below was built before these places arrived.
                (fromSpinner.adapter as ArrayAdapter<*>).notifyDataSetChanged()
            }
        }).execute()

        val spinnerArrayAdapter  = ArrayAdapter(requireActivity(), R.layout.spinner_text_style, spinnerArray)
        // the drop down vieww
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fromSpinner.setAdapter(spinnerArrayAdapter)

        // Selecting a row finds its code by scanning fromHashtable; for a match, the destination
        // request is sent with the displayed name, while the code is passed on to
        // PopulateToDropdown.
        fromSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val singleLocation = parent.getItemAtPosition(position).toString()
                for ((code, municipality) in fromHashtable) {

                    if (singleLocation == municipality) {
                        if (isNetworkAvailable()) {
                            toBackground(singleLocation, object : toBackground.AsyncResponse {
                                override fun processFinished(output: SoapObject) {
                                    if (isNetworkAvailable())
                                    {
                                        // The departure code travels on from here and is later
                                        // sent as the from value of the company request.
                                        PopulateToDropdown(output, code)

                                    } else {
                                        Toast.makeText(cont, R.string.errormsg, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }).execute()
                        } else
                        {
                            Toast.makeText(cont, R.string.errormsg, Toast.LENGTH_SHORT).show()
                        }
                    }

                }


            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        })

    }

    //MARK Populate To dropdown
    fun PopulateToDropdown(SOAPresult : SoapObject?, from :String){
        // Moves the highlight from the From card to the To card.
        cardsDecision(false, false, true, false)

        // Expects the reply's "details" child to hold one SoapObject per destination, each with
        // "desc" and "code" attributes.
        val toResult: SoapObject = SOAPresult!!.getProperty("details") as SoapObject
        val toList = ArrayList<String>()
        val rowCount = toResult.getPropertyCount()
        toList.add(getString(R.string.pleaseselect))
        var toMunicipalitiy : SoapObject

        for (i  in 0 until rowCount){
            toMunicipalitiy = toResult.getProperty(i) as SoapObject
            val toName  =   toMunicipalitiy.getAttribute("desc").toString()
            val toCode  =   toMunicipalitiy.getAttribute("code").toString()
            // Entries from earlier departure choices stay in the map, so a name reused across
            // replies still resolves to a code.
            toHashtable.put(toCode, toName)
            toList.add(toName)
        }


        toListAdapter = ArrayAdapter(requireActivity(), R.layout.spinner_text_style, toList)
        // the drop down vie
        toListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        toSpinner.setAdapter(toListAdapter)

        // A new listener and adapter replace the previous ones each time the departure changes.
        toSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                if(isNetworkAvailable()){
                    val SingleToITEM = adapterView.getItemAtPosition(position).toString()
                    var toAttr :String = "";
                    for((code, municipality) in toHashtable){
                        if (SingleToITEM == municipality){
                            toAttr = code
                            // Called inside the loop, so each code whose name matches the
                            // selection starts its own company request; the "please select" row
                            // matches none.
                            PopulateCompanyDropdown(from,toAttr)
                        }
                    }

                } else {
                    Toast.makeText(cont, R.string.errormsg, Toast.LENGTH_SHORT).show()
                }

            }
            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        })

    }

    //#MARK CompanyDropDown
    fun PopulateCompanyDropdown(from: String, to: String) {
        cardsDecision(false, false, false, true)
        // Reads the text that UpdateDateField wrote in dd/MM/yyyy form.
        dateComp = datePicker.text.toString()
        val compList = ArrayList<String>()
        val response = object : CompanyBackground.AsyncResponse
        {

            override fun processFinished(output : SoapObject){
                val details = output.getProperty("details") as SoapObject
                val rowCount = details.getPropertyCount()
                // "All" is always the first company row and maps to the wildcard code "*".
                compHashtable.put("*", "All")
                compList.add("All")

                for(i in 0 until rowCount){
                    val companies = details.getProperty(i) as SoapObject
                    val compName = companies.getAttribute("desc").toString()
                    val compCode = companies.getAttribute("code").toString()
                    compHashtable.put(compCode, compName)
                    compList.add(compName)
                }
                compAdapter = ArrayAdapter(requireActivity(), R.layout.spinner_text_style, compList)
                // the drop down vie
                compAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                companySpinner.setAdapter(compAdapter)

            }

        }
        // The listener below is set right away, while the adapter only arrives in the callback;
        // once an adapter is set, the spinner reports a selection, which wires the search button.
        CompanyBackground(dateComp, from, to, response).execute()
        companySpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                // All four flags become false, so once a company is chosen no card stays
                // highlighted.
                cardsDecision(false,false,false,false)
                SearchTrip()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        })

    }

    //MARK Populate Quantity Dropdown
    fun PopulateQuantity(){
        // Fixed choices 1 to 5; the search parses the selected one as an Int.
        val quantList = ArrayList<String>()
        quantList.add("1")
        quantList.add("2")
        quantList.add("3")
        quantList.add("4")
        quantList.add("5")

        val quantAdapter = ArrayAdapter(requireActivity(), R.layout.spinner_text_style, quantList)
        // the drop down vie
        quantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        quantitySpinner.setAdapter(quantAdapter)
        quantitySpinner.setPrompt("Select Quantity")
    }

    /**
     * The departure list request: the SOAP call runs off the main thread and the reply is handed
     * to the delegate on the main thread.
     */
    private class fromBackground(
        internal var from: String,
        var delegate: fromBackground.AsyncResponse

    ) : AsyncTask<Void?, Void?, SoapObject>() {
        internal var cs: CallSoap

        init {
            cs = CallSoap()
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * A null result from CallSoap fails here through !! and never reaches the delegate.
         */
        override fun doInBackground(vararg voids: Void?): SoapObject {
            return cs.FromObject(from)!!
        }

        /**
         * The delegate is called before the superclass method, so the spinner is filled as soon as
         * the reply arrives.
         */
        override fun onPostExecute(From: SoapObject) {
            delegate.processFinished(From)
            super.onPostExecute(From)
        }

        interface AsyncResponse {
            fun processFinished(output: SoapObject)
        }
    }

    class toBackground(
        internal var from: String,
        var delegate: AsyncResponse
    ) : AsyncTask<Void, Void, SoapObject>() {
        internal var cs: CallSoap

        init {
            cs = CallSoap()
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg voids: Void): SoapObject {
            return cs.toObject(from)!!
        }

        override fun onPostExecute(To: SoapObject) {
            delegate.processFinished(To)
            super.onPostExecute(To)
        }

        interface AsyncResponse {
            fun processFinished(output: SoapObject)
        }
    }

    /**
     * Unlike the other tasks, this one owns a progress dialog: it is shown before the request and
     * dismissed before the delegate runs.
     */
    class TripBackground(
        internal var date: String,
        internal var from: String,
        internal var to: String,
        internal var company: String,
        internal var quantity: Int,
        internal var progressDialog: ProgressDialog,
        var delegate: AsyncResponse
    ) : AsyncTask<Void?, Void?, SoapObject>() {

        internal lateinit var cs: CallSoap

        /**
         * CallSoap is created here rather than in the constructor, which is why cs is lateinit;
         * doInBackground relies on this having run first.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Searching Trip..")
            progressDialog.show()
            cs = CallSoap()
        }

        /**
         * Sends the resolved codes, not the displayed names, together with the date text and the
         * quantity.
         */
        override fun doInBackground(vararg voids: Void?): SoapObject {
            return cs.Trip(date, from, to, company, quantity)!!
        }

        /**
         * Dismissing first means the result dialog or toast opened by the delegate does not appear
         * under the progress dialog.
         */
        override fun onPostExecute(trip: SoapObject) {
            progressDialog.dismiss()
            delegate.processFinished(trip)
            super.onPostExecute(trip)
        }

        interface AsyncResponse {
            fun processFinished(output: SoapObject)
        }
    }

    /**
     * Fetches the companies for a date, departure code and destination code; CallSoap is created
     * in onPreExecute, as in TripBackground.
     */
    private class CompanyBackground(var date: String,
                                    var from: String,
                                    var to: String,
                                    var delegate: AsyncResponse
    ) : AsyncTask<Void?, Void?, SoapObject>() {

        lateinit var cs: CallSoap

        override fun onPreExecute() {
            super.onPreExecute()
            cs = CallSoap()
        }

        override fun doInBackground(vararg voids: Void?): SoapObject {
            return cs.Company(date, from, to)!!
        }

        override fun onPostExecute(company: SoapObject) {
            delegate.processFinished(company)
            super.onPostExecute(company)
        }

        interface AsyncResponse {
            fun processFinished(output: SoapObject)
        }
    }

    /**
     * Stores the four flags and repaints at once, so callers pass exactly one true flag to
     * highlight one card, or all false to clear them.
     */
    fun cardsDecision( datebool : Boolean, frombool : Boolean, tobool :Boolean, companybool:Boolean){
        choosedatesignal = datebool
        choosefromsignal = frombool
        choosetosignal = tobool
        choosecompanysignal = companybool
        cardsDynamic()
    }


    //#MARK cardsDynamic
    fun cardsDynamic(){


        // A true flag gets the thicker colored border from cardGreyedOut; a false flag gets the
        // white border from cardUnGrey.
        if(choosedatesignal){
            cardGreyedOut(choosedaterel)
        } else{
            cardUnGrey(choosedaterel)
        }


        if(choosefromsignal){
            cardGreyedOut(choosefromrel)
        }else{
            cardUnGrey(choosefromrel)
        }

        if(choosetosignal){
            cardGreyedOut(choosetorel)
        }else{
            cardUnGrey(choosetorel)
        }

        if(choosecompanysignal){
            cardGreyedOut(choosecompanyrel)
        }else{
            cardUnGrey(choosecompanyrel)
        }

    }

    /**
     * Gives a card a white fill with a 6-pixel stroke in the parsed color, then attaches a 500 ms
     * fade-in from fully transparent to fully opaque.
     */
    fun cardGreyedOut(rel : RelativeLayout){

        val drawable = GradientDrawable()
        drawable.setColor(Color.WHITE)
        val strokeWidth = 6
        val strokeColor = Color.parseColor("#aac5f5")
        drawable.setStroke(strokeWidth, strokeColor)
        rel.background = drawable

        // fade in animation
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 500

        rel.animation = fadeIn

    }

    /**
     * A 4-pixel white stroke on a white fill leaves no visible border, which undoes cardGreyedOut;
     * no animation is attached here.
     */
    fun cardUnGrey(rel : RelativeLayout){
        val drawable = GradientDrawable()
        drawable.setColor(Color.WHITE)
        val strokeWidth = 4
        val strokeColor = Color.WHITE
        drawable.setStroke(strokeWidth, strokeColor)

        rel.background = drawable
    }

    /**
     * Runs before onCreateView, so cont is already set when animate loads its animations.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        cont = requireContext()
    }

    /**
     * Clearing cont drops the reference to the detached context.
     */
    override fun onDetach() {
        super.onDetach()
        cont = null
    }

}
