/*
 * Click handler for the payment form. Every trip, pickup, drop and price value is supplied at
 * construction. On click it requires PaymentActivity's name, IC and contact fields to be
 * non-empty, then hands the stored values to PaymentActivity.PaymentProcess. The handler adds the
 * activity's own name, ic and contact1 properties to that call. If any field is empty, only a
 * toast appears.
 */
package pelrerex.tbsbts

import android.view.View
import android.widget.Toast

import org.jetbrains.anko.toast

class PaymentClickListener(private val paymentActivity: PaymentActivity,
                            private val userName: String?,
                            private val tripId: String?,
                            private val tripDate: String?,
                            private val departDate: String?,
                            private val departure: String?,
                            private val busType: String?,
                            private val from: String?,
                            private val to: String?,
                            private val adultPrice: Double,
                            private val adultExtra: String?,
                            private val adultDisc: Double,
                            private val terminalCharge: Double,
                            private val insurance: Double,
                            private val onlineCharge: Double,
                            private val gst: Double,
                            private val ttl: Double,
                            private val tripCode: Int,
                            private val pickId: String?,
                            private val pickDescription: String?,
                            private val pickTime: String?,
                            private val dropId: String?,
                            private val dropDescription: String?,
                            private val totalAmount: Double): View.OnClickListener {

    override fun onClick(v: View?) {
        // Only exactly empty text fails this check; a field containing just spaces passes.
        if(paymentActivity.nameEdtx.text.toString()!=""
            && paymentActivity.icEdtx.text.toString()!=""
            && paymentActivity.contactEdtx.text.toString()!="")
        {

            paymentActivity.toast("Booking in progress. Please wait for the payment page to load.")


            // Each nullable string is forced with !!, so a null passed at construction throws
            // NullPointerException here, after the progress toast has already been shown. The last
            // three arguments are PaymentActivity's name, ic and contact1 members, not the
            // edit-text contents checked above.
            paymentActivity.PaymentProcess(userName!!,
                tripId!!,
                tripDate!!,
                departDate!!,
                departure!!,
                busType!!,
                from!!,
                to!!,
                adultPrice ,
                adultExtra!!,
                adultDisc,
                terminalCharge,
                insurance,
                onlineCharge,
                gst,
                ttl,
                tripCode,
                pickId!!,
                pickDescription!!,
                pickTime!!,
                dropId!!,
                dropDescription!!,
                totalAmount,
                paymentActivity.name,
                paymentActivity.ic,
                paymentActivity.contact1
            )

        }else{
            Toast.makeText(paymentActivity.applicationContext, "Please fill in all fields", Toast.LENGTH_SHORT).show()
        }

    }
}
