/*
 * Shows boarding passes as cards, each with a QR code made from the pass's barcode string plus its
 * price, trip, gate, route, departure, ticket, company, seat, passenger and reference fields. The
 * adapter only reads the list it is given, and its size is the item count. Because the view holder
 * stores no view references, every bind looks up each view by id in the inflated
 * boarding_pass_alert layout.
 */
package pelrerex.tbsbts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

class BoardingpassAdapter(
    private val boardingList: List<BoardingpassModel>,
    internal var c: Context
) : RecyclerView.Adapter<BoardingpassAdapter.MyViewHolder>() {
    /**
     * Has no fields, so views are found through itemView during binding.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.boarding_pass_alert, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = boardingList[position]

        val multiFormatWriter = MultiFormatWriter()
        try {
            // ZXing encodes boardBarcode as a 200 by 200 QR matrix, which BarcodeEncoder then
            // turns into a bitmap for the image view.
            val bitMatrix = multiFormatWriter.encode(
                model.boardBarcode,
                BarcodeFormat.QR_CODE,
                200,
                200
            )
            val barcodeEncoder = BarcodeEncoder()
            val bmp = barcodeEncoder.createBitmap(bitMatrix)
            holder.itemView.findViewById<ImageView>(R.id.qr_code_img).setImageBitmap(bmp)
        } catch (e: WriterException) {
            e.printStackTrace()
        }


        // Each text field is copied straight from the model with no formatting, so the values
        // appear exactly as stored.
        holder.itemView.findViewById<TextView>(R.id.price_val).text = model.boardTotalPrice
        holder.itemView.findViewById<TextView>(R.id.trip_val).text = model.boardTripNo
        holder.itemView.findViewById<TextView>(R.id.gate_val).text = model.boardGateNo
        holder.itemView.findViewById<TextView>(R.id.from_val).text = model.boardFrom
        holder.itemView.findViewById<TextView>(R.id.to_val).text = model.boardTo
        holder.itemView.findViewById<TextView>(R.id.date_val).text = model.boardDepDate
        holder.itemView.findViewById<TextView>(R.id.time_val).text = model.boardDepTime
        holder.itemView.findViewById<TextView>(R.id.ticket_no_val).text = model.boardTicketNo
        holder.itemView.findViewById<TextView>(R.id.company_val).text = model.boardCompany
        holder.itemView.findViewById<TextView>(R.id.seat_val).text = model.boardSeat
        holder.itemView.findViewById<TextView>(R.id.name_val).text = model.boardPassengerName
        holder.itemView.findViewById<TextView>(R.id.ic_val).text = model.boardIc
        holder.itemView.findViewById<TextView>(R.id.ref_no_val).text = model.refno

    }

    override fun getItemCount(): Int {
        return boardingList.size
    }
}
