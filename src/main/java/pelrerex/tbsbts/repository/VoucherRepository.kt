/*
 * Posts a URL-encoded username form to the voucher API and returns the first line of the reply. It
 * returns an empty string when connecting, writing or reading throws.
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

class VoucherRepository {

    val vouchersApi = "http://mobile.promo-api.example:90/promoapi/fetchVouchers"

    fun getVouchers(uname : String): String {

        var param = "&username=" + URLEncoder.encode(uname, "UTF-8")

        var responseString = ""
        val url = URL(vouchersApi)

        try {
            val conn: URLConnection = url.openConnection()
            conn.doOutput = true
            conn.setRequestProperty("Accept-Charset", "UTF-8")
            conn.connect()

            DataOutputStream(conn.getOutputStream()).use { wr ->
                wr.writeBytes(param)
                wr.flush()
            }

            val ips: InputStream = BufferedInputStream(conn.getInputStream())

            val bfr: BufferedReader = BufferedReader(InputStreamReader(ips))
            // On an empty reply readLine yields null, and toString turns it into the literal text
            // "null" rather than an empty string.
            responseString = bfr.use { it.readLine().toString() }

        } catch (e: Throwable) {}

        return responseString

    }
}
