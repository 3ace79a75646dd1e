/*
 * Backs a RecyclerView of bus departures: each departure_row item is filled from one
 * DepartureModels entry in departureList. The schedule date and time are reformatted, the old gate
 * is shown only when one is set, one operator gets a bus-location button, and the status label's
 * colour and blinking depend on the status string. The Filter narrows departureList by operator
 * name and refreshes the list. A nested AsyncTask fetches a bus trail for a schedule id and passes
 * the first response line to a callback.
 */
package pelrerex.tbsbts

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Filter
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.intentFor
import pelrerex.tbsbts.Models.DepartureModels
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat

class DepartureAdapter(
    private val c: Context,
    internal var departureList: List<DepartureModels>,
    internal var animBlink: Animation
) :
    RecyclerView.Adapter<DepartureAdapter.MyViewHolder>(), Animation.AnimationListener {

    /**
     * The three listener callbacks do nothing; the adapter is registered as animBlink's listener
     * in onBindViewHolder but reacts to no animation event.
     */
    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {

    }

    override fun onAnimationStart(animation: Animation) {}


    /**
     * Each row view is looked up once, when the holder is created, so binding only sets text,
     * visibility and listeners.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var compName: TextView = itemView.findViewById(R.id.comp_name)
        internal var tripVal: TextView = itemView.findViewById(R.id.trip_no_val)
        internal var dateId: TextView = itemView.findViewById(R.id.date_id)
        internal var tripDesc: TextView = itemView.findViewById(R.id.trip_desc)
        internal var status: TextView = itemView.findViewById(R.id.status_desc)
        internal var gateid: TextView = itemView.findViewById(R.id.gateId)
        internal var oldgateid: TextView = itemView.findViewById(R.id.old_gate_id)
        internal var oldgateval: TextView = itemView.findViewById(R.id.old_gate_no_val)
        internal var busLocationBtn: ImageButton = itemView.findViewById(R.id.bus_location_btn)
        internal var card: CardView = itemView.findViewById(R.id.cardView)
        internal val platenotext: TextView = itemView.findViewById(R.id.plate_no_val)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartureAdapter.MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.departure_row, parent, false)
        return MyViewHolder(itemView)
    }

    @SuppressLint("ResourceType", "Range")
    override fun onBindViewHolder(holder: DepartureAdapter.MyViewHolder, position: Int) {

        val depart = departureList[position]

        val sch = depart.scheduleid
        val comp = depart.busoperator
        val locationDesc = depart.routename
        val schdate = depart.operationdate
        val schTime = depart.scheduletime
        val status = depart.status
        val gateno = depart.gateno
        val tripno = depart.tripno
        val oldgateno = depart.oldgateno
        val plateno = depart.plateno

        // The same Animation object is shared by every row that blinks, and its listener is set
        // again on each bind.
        animBlink.setAnimationListener(this)
        // Only the first space-separated token of operationdate is kept, and inFormat expects it
        // as day-month-year; the time shown comes from scheduletime instead.
        val dmy = schdate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val dmyval = dmy[0]
        val inFormat = SimpleDateFormat("dd-MM-yyyy")
        val outFormat = SimpleDateFormat("MMM dd")
        val sdfInput = SimpleDateFormat("HH:mm")
        val sdfOutput = SimpleDateFormat("hh:mm aa")

        // oldgateno is a string, and the literal text "null" marks no previous gate; INVISIBLE
        // rather than GONE keeps the row the same height either way.
        if (oldgateno == "null") {
            holder.oldgateid.visibility = View.INVISIBLE
            holder.oldgateval.visibility = View.INVISIBLE
        } else {
            holder.oldgateid.visibility = View.VISIBLE
            holder.oldgateval.visibility = View.VISIBLE
            holder.oldgateval.text = oldgateno
        }

        var goal: String? = null
        try {
            // A scheduletime of "14:30" becomes "02:30 PM", and the date token becomes a month
            // abbreviation and day, joined as time then date; if either parse throws, the trace is
            // printed and dateId keeps the text it had before this bind.
            val date = inFormat.parse(dmyval)
            goal = outFormat.format(date)
            val inTime = sdfInput.parse(schTime)
            val outTime = sdfOutput.format(inTime)
            holder.dateId.text = outTime + ", " + goal

        } catch (e: ParseException) {
            e.printStackTrace()
        }


        // The location button appears only when busoperator is exactly "DELIMA". A click opens
        // BusLocationActivity with scheduleid under the extra key "plate", and
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when c is not an Activity.
        if (comp == "DELIMA") {
            holder.busLocationBtn.visibility = View.VISIBLE
            holder.busLocationBtn.setOnClickListener {
                Log.e("tag", sch)
                c.startActivity(c.intentFor<BusLocationActivity>("plate" to sch).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } else {
            holder.busLocationBtn.visibility = View.INVISIBLE
        }

        holder.compName.text = comp
        holder.tripVal.text = tripno
        holder.tripDesc.text = locationDesc
        holder.gateid.text = gateno
        holder.platenotext.text = plateno

        // A recycled row may still blink from its last status.
        holder.status.clearAnimation()
        // Each recognised status returns early, so the fallback below is skipped; StandBy and
        // Boarding end up blinking in blue text.
        if (status != null) {
            when (status) {
                "StandBy" -> {
                    holder.status.setTextColor(c.resources.getColor(R.color.departedColor))
                    holder.status.setText(R.string.standby)
                    holder.status.startAnimation(animBlink)
                    holder.status.setTextColor(Color.BLUE)
                    return
                }
                "Scheduled" -> {
                    holder.status.setTextColor(c.resources.getColor(R.color.scheduledColor))
                    holder.status.setText(R.string.scheduled)
                    return
                }
                "Boarding" -> {
                    holder.status.startAnimation(animBlink)
                    holder.status.setText(R.string.boarding)
                    holder.status.setTextColor(Color.BLUE)
                    return
                }
                "Departed" -> {
                    holder.status.setTextColor(c.resources.getColor(R.color.departedColor))
                    holder.status.setText(R.string.depart)
                    return
                }
                "Delayed" -> {
                    holder.status.setTextColor(c.resources.getColor(R.color.delayColor))
                    holder.status.setText(R.string.delayed)
                    return
                }
            }
        }
        // Reached for a null status or any unmatched string: the raw value is shown in delayColor,
        // without animation because it was cleared above.
        holder.status.setTextColor(c.resources.getColor(R.color.delayColor))
        holder.status.text = status



    }

    override fun getItemCount(): Int {
        return departureList.size
    }

    val filter: Filter
        get() = object : Filter() {
            // Each read of filter builds a new Filter. Matching is a case-insensitive substring
            // test on busoperator, and an empty constraint keeps every entry.
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charSequence = constraint.toString()
                val filterResults = FilterResults()
                val filteredList = ArrayList<DepartureModels>()

                if (charSequence == "") {
                    filteredList.addAll(departureList)
                } else {
                    for (c in departureList) {
                        val str = c.busoperator.toLowerCase()

                        if (str.contains(charSequence.toLowerCase())) {
                            filteredList.add(c)
                        }
                    }
                }
                filterResults.count = filteredList.size
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Replacing departureList means a later filter call searches the narrowed list,
                // not the list the adapter was built with.
                departureList = results.values as ArrayList<DepartureModels>
                notifyDataSetChanged()
            }
        }

    /**
     * Requests the trail for schid off the main thread: a 200 response yields only its first line,
     * and any other status yields an empty string.
     */
    private class BusTrailBg(var schid: String, var delegate: AsyncResponse) : AsyncTask<Void, Void, String>() {

        var busTrailUrl = "http://api.terminal.example:90/bus/busTrail/"

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): String {
            val url = URL(busTrailUrl + schid)
            val connection = url.openConnection() as HttpURLConnection

            var response = ""

            if (connection.responseCode == 200) {
                connection.requestMethod = "GET"

                response = (BufferedReader(InputStreamReader(connection.inputStream))).readLine()
            }
            return response
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result != null) {
                delegate.processFinished(result)
            }
        }

        interface AsyncResponse {
            fun processFinished(result: String)
        }
    }

}
