/*
 * Holds one boarding pass as read-only properties covering seat, passenger, ticket, prices and
 * trip, with the total price kept both as a Double and as text.
 */
package pelrerex.tbsbts

class BoardingpassModel(
    val refno: String,
    val boardSeat: String,
    val boardPassengerName: String,
    val boardIc: String,
    val boardBarcode: String,
    val boardTicketNo: String,
    val boardPrice: String,
    val boardOnlineCharge: String,
    val boardInsurance: String,
    val boardTotalPriceDouble: Double,
    val boardTotalPrice: String,
    val boardCompany: String,
    val boardFrom: String,
    val boardTo: String,
    val boardDepDate: String,
    val boardDepTime: String,
    val boardGateNo: String,
    val boardTripNo: String
)
