/*
 * Shows each JSON object of a promo array as a card with an image, a title and a description, plus
 * a button that opens a detail screen. RecyclerView sizes the list from the array length and
 * inflates promo_row for each holder. onBindViewHolder then fills that holder from the object at
 * the same position. An empty object becomes an invisible placeholder that still keeps its row's
 * space.
 */
package pelrerex.tbsbts.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import org.jetbrains.anko.startActivity
import org.json.JSONArray

import pelrerex.tbsbts.R
import pelrerex.tbsbts.view.PromoDetailActivity

class PromoRecyclerAdapter(private val c: Context, private val promoArray: JSONArray) :  RecyclerView.Adapter<PromoRecyclerAdapter.PromoViewHolder>() {
    /**
     * Each image is read from this base plus code/code.png, so promo_code P1 loads P1/P1.png.
     */
    val imagePath = "http://mobile.promo-host.example:90/promoapi/public/images/"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoViewHolder = PromoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.promo_row, parent, false))

    override fun getItemCount(): Int = promoArray.length()

    override fun onBindViewHolder(holder: PromoViewHolder, position: Int) {
        val pObject = promoArray.getJSONObject(position)

            // get throws JSONException when a key is absent, so every non-empty object needs
            // promo_code, promo_name and promo_desc.
            if(pObject.length() > 0) {
                val pCode = pObject.get("promo_code")
                val pTitle = pObject.get("promo_name")
                val pDesc = pObject.get("promo_desc")
                // Shown again, as a recycled row may have been a placeholder.
                holder.promocard.visibility = View.VISIBLE
                holder.seemore.visibility = View.VISIBLE
                // Both the memory cache and the network cache are skipped, so every bind fetches
                // the image again.
                Picasso.get()
                    .load(imagePath + pCode + "/" + pCode + ".png")
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.promoimg)
                holder.promotitle.text = pTitle.toString()
                holder.promodesc.text = pDesc.toString()

                holder.seemore.setOnClickListener {
                    // The whole promo object goes to the detail screen as its JSON text under the
                    // extra "data".
                    c.startActivity<PromoDetailActivity>(
                        "data" to pObject.toString()
                    )
                }
            }else{
                // INVISIBLE rather than GONE, so a placeholder row keeps its height.
                holder.promocard.visibility = View.INVISIBLE
                holder.seemore.visibility = View.INVISIBLE
            }

    }

    /**
     * Views are looked up once per holder and reused across binds, and the casts throw if
     * promo_row lacks these ids.
     */
    inner class PromoViewHolder(view: View) :RecyclerView.ViewHolder(view){
        internal var promotitle = view.findViewById(R.id.promo_title) as TextView
        internal var promodesc = view.findViewById(R.id.promo_desc)as TextView
        internal var promoimg = view.findViewById(R.id.promo_image) as ImageView
        internal var promocard = view.findViewById(R.id.promo_card) as CardView
        internal var seemore = view.findViewById(R.id.seemorebtn) as Button
    }

}
