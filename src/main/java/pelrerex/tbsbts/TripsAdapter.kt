/*
 * Shows a list of trips as cards in a RecyclerView and opens SeatActivity for the card that is
 * tapped. onCreateViewHolder inflates a trips_row view, and MyViewHolder looks up its child views
 * once. onBindViewHolder then fills those views from the TripsModel at the given position and sets
 * a click listener that copies that trip's values into Intent extras. The constructor's list and
 * texts are only read here, and the context c is used only to start the next activity.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

/**
 * fromTxt and toTxt are the same for every row and go out as fullFrom and fullTo, while each
 * trip's own from and to go out under from and to.
 */
class TripsAdapter(private val tripsList: List<TripsModel>, private val c:Context, private val fromTxt:String, private val toTxt:String) : RecyclerView.Adapter<TripsAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.trips_row, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // RecyclerView passes a position below getItemCount, so this index stays within tripsList.
        val trip = tripsList[position]
        val company = trip.company
        val departureInitial = trip.departureDateTime
        val availableSeats = trip.availableSeats
        val price = trip.price
        val fullRoute = trip.fullRoute
        val tripId = trip.tripId
        val tripno = trip.tripno
        val timeposi = trip.timeposi
        val currency = trip.currency
        val tripdate = trip.tripdate
        val from = trip.from
        val to = trip.to
        val quantity = trip.quantity
        val quantIntForCalc = trip.quantIntForCalc
        val userpickdate = trip.userpickdate

            //Drop the last two characters of the departure date and time
            // departureInitial needs at least two characters, or substring throws
            // StringIndexOutOfBoundsException. For example, a 7-character value keeps its first 5.
            val formatedDeparture = departureInitial.substring(0, departureInitial.length - 2)
        //Remove the Square Brackets
        val formatedFullRoute = fullRoute.replace("[", "").replace("]", "")
        //Add the route
        holder.tripRoute.setText(formatedFullRoute);
        holder.tripDeparture.setText(formatedDeparture);
        // Currency and price are joined with no separator, so for example "X" and "10" show as
        // "X10".
        holder.tripPrice.setText(currency+price);
        holder.tripCompany.setText(company)
        // Only the exact string "0" counts as sold out; a value such as "00" or " 0" falls to the
        // else branch and is shown as it is.
        if(availableSeats=="0")
        {
            holder.tripAvailableSeats.setTextColor(Color.RED);
            holder.tripAvailableSeats.setText("Sold Out");
        }
        else{

                // The seat count is shown as the raw string from the model.
                holder.tripAvailableSeats.setText(availableSeats)


            }


        // A new listener is set on every bind and captures this row's values, so a recycled card
        // always opens the trip it currently shows.
        holder.tripCard.setOnClickListener(View.OnClickListener {
            //Click Card then navigating to seat
            val context = it.getContext()
            val intent = Intent(context,SeatActivity::class.java)
            intent.putExtra("tripid",tripId)
            intent.putExtra("tripno",tripno)
            // departure sends the untrimmed value, while departtime below sends the trimmed
            // formatedDeparture.
            intent.putExtra("departure",departureInitial)
            intent.putExtra("tripdate",tripdate)
            intent.putExtra("from", from)
            intent.putExtra("to", to)
            intent.putExtra("timeposi", timeposi)
            intent.putExtra("price", price)
            intent.putExtra("company", company)
            intent.putExtra("quantity", quantity)
            intent.putExtra("quantIntForCalc", quantIntForCalc)
            intent.putExtra("departtime", formatedDeparture)
            intent.putExtra("userpickdate", userpickdate)
            intent.putExtra("fullTo", toTxt)
            intent.putExtra("fullFrom", fromTxt)
            //allow starting an activity from outside of activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            c.startActivity(intent)
        })
    }

    /**
     * The row count follows tripsList, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return tripsList.size

    }

    /**
     * tripDate is never assigned in init and stays null, while the other views are set there once.
     */
    inner class MyViewHolder(view : View) : RecyclerView.ViewHolder(view){
        internal var tripDate: TextView? = null
        internal var tripRoute: TextView
        internal var tripDeparture: TextView
        internal var tripPrice: TextView
        internal var tripAvailableSeats: TextView
        internal var tripCard: CardView
        internal var tripCompany: TextView

        /**
         * The views are found once per holder, so each later bind reuses them instead of searching
         * the layout again.
         */
        init {
            tripRoute = view.findViewById(R.id.trip_route)
            tripDeparture = view.findViewById(R.id.trip_departure_time)
            tripPrice = view.findViewById(R.id.trip_adult_price)
            tripAvailableSeats = view.findViewById(R.id.trip_available_seats)
            tripCard = view.findViewById(R.id.trip_row_card)
            tripCompany = view.findViewById(R.id.companyName)
        }
    }

}
