/*
 * Binds a list of purchases to card rows and, when a card is tapped, fetches that order's boarding
 * passes and shows them in a dialog. onBindViewHolder fills the row's text views from a
 * PurchaseModel. If a network is up, it also attaches a click listener that runs BoardingPassBg
 * with the row's order id and user name. BoardingPassBg makes the CallSoap Boarding request off
 * the main thread and hands the SoapObject back through AsyncResponse on the main thread. The
 * response becomes BoardingpassModel items that fill a BoardingpassAdapter inside the dialog, and
 * connectivity is checked both at bind time and at tap time.
 */
package pelrerex.tbsbts

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.ksoap2.serialization.SoapObject

/**
 * purchaseList is read by position and its size is the item count; c supplies system services,
 * animations, inflation for the dialog and toasts.
 */
class PurchaseAdapter(private val purchaseList: List<PurchaseModel>, internal val c: Context) : RecyclerView.Adapter<PurchaseAdapter.MyViewHolder>() {
    /**
     * Starts at -1 before any row animates; animate overwrites it with the index it is passed.
     */
    private var lastPosition = -1

    /**
     * True only when an active network exists and is connected or still connecting; with no active
     * network activeNetworkInfo is null and the result is false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Looks up the row's views once when the holder is created, so each later bind only sets text
     * and listeners.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var status1: TextView
        internal var bookingcode1: TextView
        internal var ordervalue1: TextView
        internal var authorizedid1: TextView? = null
        internal var companyvalue1: TextView
        internal var tripno1: TextView? = null
        internal var fromvalue1: TextView
        internal var tovalue1: TextView
        internal var departdatetime1: TextView
        internal var purchasevalue1: TextView
        internal var companyVal: TextView? = null
        internal var card: CardView

        init {
            status1 = view.findViewById(R.id.status_val_1)
            bookingcode1 = view.findViewById(R.id.online_code_val_1)
            ordervalue1 = view.findViewById(R.id.order_id_val_1)
            companyvalue1 = view.findViewById(R.id.company_val)
            purchasevalue1 = view.findViewById(R.id.purchase_amount_val_1)
            fromvalue1 = view.findViewById(R.id.from_val_1)
            tovalue1 = view.findViewById(R.id.to_val_1)
            departdatetime1 = view.findViewById(R.id.departure_datetime_val_1)
            card = view.findViewById(R.id.purchase_card)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseAdapter.MyViewHolder {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to parent.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.purchase_row, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: PurchaseAdapter.MyViewHolder, position: Int) {
        // Values are copied into locals so the click lambda below captures this row's order id and
        // user name, not whatever the holder shows after recycling.
        val purchaseitem = purchaseList[position]
        // Created per bind and captured by the click handler; each successful response refills it.
        val boarding_list = ArrayList<BoardingpassModel>()
        val status : String = purchaseitem.status
        val bookingcode : String = purchaseitem.bookingcode
        val orderid : String = purchaseitem.orderid
        val auth : String = purchaseitem.authcode
        val transid : String = purchaseitem.transactionid
        val companyname : String = purchaseitem.companyname
        val tripno : String = purchaseitem.tripno
        val from : String = purchaseitem.from
        val to : String = purchaseitem.to
        val departdate : String = purchaseitem.departuredate
        val departtime : String = purchaseitem.departuretime
        val currency : String = purchaseitem.currency
        val purchasedate : String = purchaseitem.purchasedate
        val purchaseamount : String = purchaseitem.purchaseamount
        val uname : String = purchaseitem.uname

        // Set first, so the blank that In Process and Waiting from Bank put here stays.
        holder.departdatetime1.text = departdate + " " + departtime
        // Maps the one-letter status code to a label, e.g. "Q" gives In Process with a blank
        // departure; any other code sets no label, so the row keeps whatever status text it had.
        if(status.equals("S")){
            holder.status1.text = "Success"
        } else if(status.equals("Q")){
            holder.status1.text = "In Process"
            holder.departdatetime1.text = " "
        } else if(status.equals("B")){
            holder.status1.text = "Waiting from Bank"
            holder.departdatetime1.text = " "
        } else if(status.equals("F")){
            holder.status1.text = "Failed Submission"
        }
        holder.bookingcode1.text = bookingcode
        holder.ordervalue1.text = orderid
        holder.companyvalue1.text = companyname
        holder.fromvalue1.text = from
        holder.tovalue1.text = to
        holder.purchasevalue1.text = "RM" + purchaseamount
        // Checked again inside the listener, because the network can drop between binding and
        // tapping.
        if(isNetworkAvailable()){
            // The lambda's view is the clicked card.
            holder.card.setOnClickListener { view: View ->
                if(isNetworkAvailable()){
                    // BoardingPassBg stores the order id in its transactionid field and passes it
                    // with uname to CallSoap.Boarding.
                    BoardingPassBg(orderid, uname, object : BoardingPassBg.AsyncResponse{
                        override fun processFinished(output: SoapObject) {
                            // Code "4" means the boarding pass has expired
                            val code : String = output.getProperty("code").toString()
                            if(!code.equals("4")){
                                // The same list object is reused across taps of this card, so
                                // clearing it stops passes from an earlier tap being shown again.
                                boarding_list.clear()
                                val mAdapter = BoardingpassAdapter(boarding_list, c)
                                val dialogView = LayoutInflater.from(c).inflate(R.layout.boarding_recycler, null)
                                val bprecycle = dialogView.findViewById(R.id.boarding_recycler_view) as RecyclerView
                                // Each child of details is one boarding pass; mCount is how many,
                                // and zero leaves the dialog's list empty.
                                val mSO = output.getProperty("details") as SoapObject
                                val mCount = mSO.propertyCount
                                bprecycle.adapter  = mAdapter
                                bprecycle.layoutManager = LinearLayoutManager(c)
                                bprecycle.itemAnimator = DefaultItemAnimator()
                                bprecycle.adapter = mAdapter
                                var bcount = "BP Count: " + mCount
                                print(bcount)
                                for (i in 0 until mCount) {
                                    // Per-pass values are attributes of this child, while the
                                    // trip-level values below are top-level properties of the
                                    // response, copied into every pass.
                                    val pass = mSO.getProperty(i) as SoapObject
                                    val seatdesn = pass.getAttribute("seatdesn").toString()
                                    val refno = pass.getAttribute("refn").toString()
                                    val name = pass.getAttribute("name").toString()
                                    val ic = pass.getAttribute("ic").toString()
                                    val barcodevalue = pass.getAttribute("barcodevalue").toString()
                                    val ticketno = pass.getAttribute("ticketno").toString()
                                    val price = pass.getAttribute("price").toString()
                                    val onlinecharge = pass.getAttribute("onlinecharge").toString()
                                    val insurance = pass.getAttribute("insurance").toString()
                                    val totalservice = price.toDouble() + onlinecharge.toDouble()
                                    val subtotal = totalservice + insurance.toDouble()
                                    val subtotalText = subtotal.toString()
                                    val companyname = output.getProperty("companyname").toString()
                                    val from = output.getProperty("from").toString()
                                    val to = output.getProperty("to").toString()
                                    val departuredate = output.getProperty("departuredate").toString()
                                    val departuretime = output.getProperty("departuretime").toString()
                                    val gateno = output.getProperty("gateno").toString()
                                    val tripno = output.getProperty("tripno").toString()
                                    val cardtype = output.getProperty("cardtype").toString()
                                    val boardingPass = BoardingpassModel(refno, seatdesn, name, ic, barcodevalue, ticketno, price, onlinecharge,insurance,subtotal,subtotalText,companyname,from,to,departuredate,departuretime,gateno,tripno)
                                    boarding_list.add(boardingPass)
                                }
                                //Notify adapter about data changes
                                mAdapter.notifyDataSetChanged()
                                // The dialog is built with the clicked card's root view context,
                                // while the toasts use the application context.
                                val alert = AlertDialog.Builder(view.rootView.context).setView(dialogView)
                                alert.show()
                            } else {
                                Toast.makeText(c.applicationContext, R.string.boardingpassexpired, Toast.LENGTH_LONG).show()
                            }
                        }
                    }).execute()
                } else {
                    Toast.makeText(c.applicationContext, R.string.errormsg, Toast.LENGTH_LONG).show()
                }
            }
            var i = 0
            while (i < itemCount) {
                animate(holder.card, i)
                i++
            }
        } else {
            // When offline, every bound row shows its own toast, and a recycled card drops the
            // listener of the order it showed before.
            holder.card.setOnClickListener(null)
            Toast.makeText(c, R.string.errormsg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads the platform slide-in-from-left animation and starts it on view; i only updates
     * lastPosition.
     */
    private fun animate(view: View, i: Int) {
        val animation = AnimationUtils.loadAnimation(c, android.R.anim.slide_in_left)
        view.startAnimation(animation)
        lastPosition = i
    }

    override fun getItemCount(): Int {
        return purchaseList.size
    }

    /**
     * An AsyncTask instance can be executed only once, so each tap creates a new one; delegate
     * receives the result.
     */
    class BoardingPassBg(internal var transactionid: String, internal var uname: String, var delegate: BoardingPassBg.AsyncResponse) : AsyncTask<Void, Void, SoapObject>() {

        /**
         * Set in onPreExecute, which execute runs on the calling thread before doInBackground, so
         * it is assigned before use.
         */
        internal lateinit var cs: CallSoap

        interface AsyncResponse {
            fun processFinished(output: SoapObject)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            cs = CallSoap()
        }

        override fun doInBackground(vararg params: Void?): SoapObject? {

            // Runs on a background thread; the result goes to onPostExecute on the main thread.
            return cs.Boarding(transactionid, uname)
        }

        /**
         * Hands the response to the delegate, which is where the adapter builds its dialog.
         */
        override fun onPostExecute(soapObject: SoapObject) {
            super.onPostExecute(soapObject)
            //Send the output to the interface
            delegate.processFinished(soapObject)
        }
    }
}
