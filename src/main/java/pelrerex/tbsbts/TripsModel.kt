/*
 * Holds one trip's values as read-only properties, which TripsAdapter reads to fill a row and to
 * build SeatActivity extras.
 */
package pelrerex.tbsbts

class TripsModel(val userpickdate: String, val quantIntForCalc: Int, val quantity: String, val company: String, val route: String, val departureDateTime: String, val price: String, val availableSeats: String, val tripId: String, val tripno: String, val tripdate: String, val timeposi: String, val seatOccupied: String, val fullRoute: String, val currency: String, val embed: String, val from: String, val to: String, val insurance: String)
