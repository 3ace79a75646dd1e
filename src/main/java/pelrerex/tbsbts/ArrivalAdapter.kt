/*
 * Fills a RecyclerView with arrival rows, showing each row's operator, plate and operator name
 * along with its date and time reformatted for display. The list passed in is what is shown and
 * counted. The filter property builds a Filter that swaps that list for a subset matching a search
 * string and then refreshes the view. Each bind also plays a slide-in animation on the row's card.
 */
package pelrerex.tbsbts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Filter
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat

import pelrerex.tbsbts.Models.ArrivalModels

class ArrivalAdapter(
    internal var c: Context,
    internal var arrivalList: List<ArrivalModels>?
) : RecyclerView.Adapter<ArrivalAdapter.MyViewHolder>() {
    private var lastPosition = -1

    /**
     * Caches the row's views once, when the holder is inflated, so binding does not look them up
     * again.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var oper: TextView
        internal var date: TextView
        internal var plate: TextView
        internal var opname: TextView
        internal var time: TextView
        internal var card: CardView

        init {
            oper = view.findViewById(R.id.op2)
            date = view.findViewById(R.id.da2)
            plate = view.findViewById(R.id.pla2)
            opname = view.findViewById(R.id.opn2)
            time = view.findViewById(R.id.time_2)
            card = view.findViewById(R.id.cardView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.arrival_row, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val arrival = arrivalList!![position]

        val opera = arrival.operator
        val dat = arrival.date
        val pla = arrival.plate
        val opna = arrival.operatorname

        var dateDis = ""
        // The date string must contain a space and its time part at least one colon, or this
        // indexing throws before the try block is reached; only parse errors are caught.
        val datearr = dat.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val date1 = datearr[0]
        val time = datearr[1]
        val timearr = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Keeps only hours and minutes, so "14:30:00" becomes "14:30", which the 12-hour format
        // then shows as "02:30 PM", with the AM/PM text depending on the default locale.
        val time2 = "${timearr[0]}:${timearr[1]}"
        val tf = SimpleDateFormat("HH:mm")
        val tf2 = SimpleDateFormat("hh:mm aa")

        val df = SimpleDateFormat("yyyy-MM-dd")
        // The date is shown as a month abbreviation followed by a two-digit day.
        val df2 = SimpleDateFormat("MMM dd")
        try {
            val d = df.parse(date1)
            dateDis = df2.format(d)

            holder.date.text = dateDis

            val t = tf.parse(time2)
            val ts = tf2.format(t)

            holder.time.text = ts

        } catch (e: ParseException) {
            // On a parse failure both fields are blanked, so a recycled row never keeps the
            // previous row's date or time.
            holder.date.text = ""
            holder.time.text = ""
        }


        holder.oper.text = opera
        holder.plate.text = pla
        holder.opname.text = opna


        // Each pass restarts the same slide-in animation on this card, and lastPosition ends at
        // itemCount - 1.
        for (i in 0 until itemCount) {
            animate(holder.card, i)
        }
    }

    /**
     * Every read of this property builds a new Filter object.
     */
    val filter: Filter
        get() {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filteredList = java.util.ArrayList<ArrivalModels>()
                val results = Filter.FilterResults()

                // An empty query keeps every row; otherwise the match is a case-insensitive
                // substring test.
                if (charString == "") {
                    filteredList.addAll(arrivalList!!)
                } else {
                    for (row in arrivalList!!) {

                        // match on plate or operator name
                        if (row.plate.toLowerCase().contains(charString.toLowerCase()) || row.operatorname.toLowerCase().contains(
                                charString.toLowerCase())
                        ) {
                            filteredList.add(row)
                        }
                    }
                }

                results.count = filteredList.size
                results.values = filteredList

                return results
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: Filter.FilterResults
            ) {
                // The adapter's list is replaced rather than kept beside an original list, so each
                // later filter searches the result of the previous one.
                arrivalList = filterResults.values as ArrayList<ArrivalModels>
                notifyDataSetChanged()
            }
        }
    }

    private fun animate(viewToAnimate: View, position: Int) {

        // Uses the platform slide-in-left animation, loaded through the adapter's context.
        val animation =
            AnimationUtils.loadAnimation(c, android.R.anim.slide_in_left)
        viewToAnimate.startAnimation(animation)
        lastPosition = position


    }

    override fun getItemCount(): Int {
        // Throws if arrivalList is null, just as binding and filtering do.
        return arrivalList!!.size
    }
}
