package pelrerex.tbsbts

import android.content.Context
import java.security.MessageDigest

/**
 * Signs the payment requests: the SHA-256 hex digest of the fields joined in order.
 */
class Hash1(context: Context) {

    fun Hashing(mKey: String, mCode: String, refNo: String, amount: String, currency: String): String {
        return sha256(mKey + mCode + refNo + amount + currency)
    }

    fun HashingCredit(key: String, merchantId: String, tranId: String, amount: String): String {
        return sha256(key + merchantId + tranId + amount)
    }

    private fun sha256(text: String): String {
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
