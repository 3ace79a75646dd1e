/*
 * Lists vouchers from a JSON array, each row showing a promo image, the promo code, a Codabar
 * barcode and the day part of updated_at. onBindViewHolder reads the object at the row's position
 * and encodes promo_bar_code with ZXing's MultiFormatWriter. BarcodeEncoder turns the result into
 * a bitmap, and Picasso loads the image. Empty objects hide the card and the message, leaving
 * placeholder rows.
 */
package pelrerex.tbsbts.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONObject

import pelrerex.tbsbts.R
import pelrerex.tbsbts.repository.PromoDetailRepository

class VoucherRecyclerAdapter(private val c: Context, private val voucherArray: JSONArray): RecyclerView.Adapter<VoucherRecyclerAdapter.VoucherViewHolder>() {
    val promoApi = PromoDetailRepository()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):VoucherViewHolder= VoucherViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.voucher_row, parent, false))

    override fun getItemCount(): Int =voucherArray.length()

    override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
        val voucherObject: JSONObject = voucherArray.getJSONObject(position)

        if(voucherObject.length() != 0) {
            // get throws JSONException when a key is missing, so each non-empty object must carry
            // promo_code, promo_bar_code and updated_at.
            val pcode: Any = voucherObject.get("promo_code")
            val barcode: String = voucherObject.get("promo_bar_code").toString()
            // Keeps only the text before the first space, so a value made of a date and a time
            // shows the date alone, and a value without a space is kept whole.
            val redeemDate: Any = voucherObject.get("updated_at").toString().split(" ")[0]
            // Shown again, as a recycled row may have been a placeholder.
            holder.vouchercard.visibility = View.VISIBLE
            holder.errormsg.visibility = View.VISIBLE

            var writer : MultiFormatWriter = MultiFormatWriter()
            try{
                // The barcode is drawn as Codabar at a requested 200 x 200 pixels. A
                // WriterException is logged and leaves the image view empty.
                var matrix: BitMatrix = writer.encode(barcode, BarcodeFormat.CODABAR, 200, 200)
                var encoder = BarcodeEncoder()
                var bitmap: Bitmap = encoder.createBitmap(matrix)
                holder.voucherbarcodeimg.setImageBitmap(bitmap)
            }catch (e: WriterException){
                e.printStackTrace()
                // Clearing the image stops a recycled row from still showing the previous
                // voucher's barcode.
                holder.voucherbarcodeimg.setImageDrawable(null)
            }

            // Uses the same code/code.png path pattern as the promo list, but with Picasso's
            // default caching.
            Picasso.get().load("http://mobile.promo-host.example:90/promoapi/public/images/" + pcode + "/" + pcode + ".png").into(holder.promoimg)
            holder.promocode.text = pcode.toString()
            holder.barcodeval.text = barcode
            holder.redeemdate.text = redeemDate.toString()
        }else{
            // INVISIBLE keeps the placeholder's height in the list.
            holder.vouchercard.visibility=View.INVISIBLE
            holder.errormsg.visibility= View.INVISIBLE
        }
    }

    /**
     * Views are found once per holder, and each cast throws if voucher_row lacks that id.
     */
    inner class VoucherViewHolder(view: View):RecyclerView.ViewHolder(view){
        internal var promocode = view.findViewById(R.id.voucher_code) as TextView
        internal var promoimg = view.findViewById(R.id.voucher_img) as ImageView
        internal var voucherbarcodeimg = view.findViewById(R.id.voucher_barcode_img) as ImageView
        internal var barcodeval = view.findViewById(R.id.barcode_val) as TextView
        internal var vouchercard = view.findViewById(R.id.voucher_card) as CardView
        internal var errormsg = view.findViewById(R.id.error_msg) as TextView
        internal var redeemdate = view.findViewById(R.id.redeem_date) as TextView
    }
}
