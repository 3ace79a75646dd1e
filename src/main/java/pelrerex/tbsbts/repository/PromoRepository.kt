/*
 * Fetches promo data from the promo API with synchronous GETs. When a request throws, getAllPromo
 * falls back to an empty JSON array "[]" and getPromoStatus falls back to "0".
 */
package pelrerex.tbsbts.repository

import java.net.URL

class PromoRepository {

    val promocount = "http://mobile.promo-api.example:90/promoapi/countPromo"
    val allpromo = "http://mobile.promo-api.example:90/promoapi/getAllPromo"
    val checkpromo = "http://mobile.promo-api.example:90/promoapi/getpromostatus"

    fun getAllPromo() : String {
        var jsonString = "[]"
        try {
            jsonString = URL(allpromo).readText(Charsets.UTF_8)
        } catch (e: Throwable) {
        }

        return jsonString
    }

    fun getPromoStatus() : String {
        var status = "0"
        try {
            status = URL(checkpromo).readText(Charsets.UTF_8)
        } catch (e: Throwable) {
        }

        return status
    }
}
