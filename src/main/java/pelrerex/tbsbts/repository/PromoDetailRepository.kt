/*
 * Backs the promo redeem flow. usersredeem posts a promo code and username to the promo API and
 * returns the first reply line. responseheader, response and imgresponse each map that reply code
 * to part of the result dialog: a header, a message and a drawable. redeemcount and purchcount
 * fetch per-user counts over HTTP and SOAP, and checkRange tests whether today lies within a
 * promo's dates. usersredeem and redeemcount swallow exceptions and return an empty string.
 */
package pelrerex.tbsbts.repository

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Calendar

import pelrerex.tbsbts.CallSoap
import pelrerex.tbsbts.R

class PromoDetailRepository {


    val redeemcountsp = "http://mobile.promo-api.example:90/promoapi/redeemCountSP/"
    val usersredeem = "http://mobile.promo-api.example:90/promoapi/usersRedeem"

    val cs = CallSoap()


    fun usersredeem(promocode:String, username:String) : String {

        // Both values are URL-encoded, so an & or = inside a promo code or username stays inside
        // its own value.
        var param = "&promocode=" + URLEncoder.encode(promocode, "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8")
        var responseString = ""
        val url = URL(usersredeem)

        try {
            val conn: URLConnection = url.openConnection()
            // doOutput must be set before connect so the connection accepts a request body; for
            // HttpURLConnection this turns the request into a POST.
            conn.doOutput = true
            conn.setRequestProperty("Accept-Charset", "UTF-8")
            conn.connect()

            DataOutputStream(conn.getOutputStream()).use { wr ->
                wr.writeBytes(param)
                wr.flush()
            }

            val ips: InputStream = BufferedInputStream(conn.getInputStream())

            val bfr: BufferedReader = BufferedReader(InputStreamReader(ips))
            // Only the first line is kept; on an empty reply readLine returns null, and toString
            // turns that into the text "null".
            responseString = bfr.use { it.readLine().toString() }

        } catch (e: Throwable) {}

        // Stays empty when any step throws, and response() maps an empty string to the generic
        // redeem-failed message.
        return responseString

    }


    fun purchcount(username : String):Int {
        return cs.PurchaseHistoryCount(username)
    }

    fun redeemcount(username: String) : String {
        var result =""
        try {
            // The username becomes the last path segment; an empty body or any exception leaves
            // result as an empty string.
            val a = URL(redeemcountsp + username).readText(Charsets.UTF_8)
            if(a != "") {
                result = a
            }
        } catch (e: Exception) { result = "" }
        return result
    }

    //server response
    fun responseheader(v : String?) : String {
        var response = "Sorry,";
        // "0", "2" to "6" and "" all give "Sorry,", and "1" gives the success header; anything
        // else, including null or the text "null", gives "Oppss,".
        when(v) {
            "0" -> {response = "Sorry,"}
            "1" -> {response = "Redeem success!"}
            "2" -> {response = "Sorry,"}
            "3" -> {response = "Sorry,"}
            "4" -> {response = "Sorry,"}
            "5" -> {response = "Sorry,"}
            "6" -> {response = "Sorry,"}
            "" -> {response = "Sorry,"} else -> {response = "Oppss,"}
        }
        return response
    }

    fun response(v : String?) : String {
        // Read together with responseheader on the same code: "3" gives "Sorry," plus the capacity
        // message, while an unknown code gives the network message.
        var response = "Redeem Failed. Please try again later";
        when(v) {
            "0" -> {response = "Redeem Failed. Please try again later"}
            "1" -> {response = "Please check your vouchers at the left menu"}
            "2" -> {response = "You cant redeem this promo again."}
            "3" -> {response = "This promotion has reached its maximum capacity"}
            "4" -> {response = "Promotion has expired"}
            "5" -> {response = "Please login first."}
            "6" -> {response = "Promotion has expired."}
            "" -> {response = "Redeem Failed. Please try again later"} else -> {response = "Something wrong with your network. Please try again later"}
        }
        return response
    }

    fun imgresponse(v : String?) : Int {
        // Only "1" shows the success image; every other value, null included, falls back to the
        // sad face.
        var response = R.drawable.sadface;
        when(v) {
            "1" -> {response = R.drawable.success}
        }
        return response
    }


    fun checkRange(start : String,  end : String):Boolean {
        // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws IllegalArgumentException
        // otherwise, and nothing here catches it.
        val t1= Date.valueOf(start)
        val t2= Date.valueOf(end)
        val format = SimpleDateFormat("yyyy-MM-dd")
        // The current time is formatted to a date-only string and parsed back, so today has no
        // time of day and can equal a boundary date.
        val today = Date.valueOf(format.format(Calendar.getInstance().time))

        // The range includes both ends, so a promo counts as in range on its start and end days;
        // if start is after end, this returns false.
        if(today in t1..t2){
            return true
        } else {
            return false
        }
    }
}
