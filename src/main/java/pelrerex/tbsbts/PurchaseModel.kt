/*
 * Holds one purchase record as read-only strings that PurchaseAdapter reads to fill a row and to
 * request boarding passes.
 */
package pelrerex.tbsbts

/**
 * uname is the first constructor argument though stored last; since every parameter is a String, a
 * misordered call still compiles.
 */
class PurchaseModel(uname: String, status: String, bookingcode: String, orderid: String, authcode: String, transactionid: String, companyname: String, tripno: String, from: String, to: String, departuredate: String, departuretime: String, currency: String,purchasedate: String,purchaseamount: String) {
    val status = status
    val bookingcode = bookingcode
    val orderid = orderid
    val authcode = authcode
    val transactionid = transactionid
    val companyname = companyname
    val tripno = tripno
    val from = from
    val to = to
    val departuredate = departuredate
    val departuretime = departuretime
    val currency = currency
    val purchasedate = purchasedate
    val purchaseamount = purchaseamount
    val uname = uname
}
