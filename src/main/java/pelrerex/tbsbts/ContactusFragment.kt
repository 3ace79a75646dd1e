/*
 * Shows the contact page and turns taps on its phone numbers and pictures into a dialer or
 * navigation launch. Each phone handler reads its number back from the displayed TextView. The
 * Maps and Waze handlers build a URL from fixed coordinates and start it through the Context saved
 * in onAttach, which onDetach clears.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

class ContactusFragment: Fragment()  {

    /**
     * Non-null only between onAttach and onDetach.
     */
    private var cont : Context? = null

    // place and position
    private var latitude= "3.078419"
    /**
     * The coordinates and place label are inserted verbatim into the Waze and Maps URLs, so they
     * must stay plain decimal-degree text.
     */
    private var longitude= "101.710965"
    private var place= "Terminal Bersepadu Selatan"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is inflated without being attached, because the fragment manager adds the
        // returned view to the container itself.
        val v = inflater.inflate(R.layout.contact_us_fragment, container, false)

        //onclick listeners for phone numbers, maps and waze
        v.findViewById<ImageView>(R.id.custcare_pic).setOnClickListener{ callCustCare(v) }
        // The picture and the number of each contact share one handler, and each handler gets the
        // root view so it can look its number up again.
        v.findViewById<TextView>(R.id.cust_service_phone).setOnClickListener{ callCustCare(v) }
        v.findViewById<ImageView>(R.id.mgt_pic).setOnClickListener{ callMgt(v) }
        v.findViewById<TextView>(R.id.mgt_office_phone).setOnClickListener{ callMgt(v) }
        v.findViewById<TextView>(R.id.police_phone).setOnClickListener{ callPolice(v) }
        v.findViewById<ImageView>(R.id.police_pic).setOnClickListener{ callPolice(v) }
        v.findViewById<ImageView>(R.id.viaMaps).setOnClickListener{ viaMaps() }
        v.findViewById<ImageView>(R.id.viaWaze).setOnClickListener{ viaWaze() }

        return v
    }


    private fun callCustCare(v:View){
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val phoneText: TextView = v.findViewById(R.id.cust_service_phone)
        // The TextView's text goes into the tel: URI unchanged, so editing the layout text changes
        // the number that is dialed.
        intent.data = Uri.parse("tel:${phoneText.text}")
        startActivity(intent)
    }
    private fun callMgt(v:View){
        val intent = Intent(Intent.ACTION_DIAL)
        val phoneText: TextView = v.findViewById(R.id.mgt_office_phone)
        intent.data = Uri.parse("tel:${phoneText.text}")
        startActivity(intent)
    }
    private fun callPolice(v:View){
        val intent = Intent(Intent.ACTION_DIAL)
        val phoneText: TextView = v.findViewById(R.id.police_phone)
        intent.data = Uri.parse("tel:${phoneText.text}")
        startActivity(intent)
    }

    private fun viaWaze(){
        // navigate=yes will make it direct to naviagte
        val wazeURL = "https://waze.com/ul?ll=$latitude,$longitude&navigate=yes"
        val wazeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(wazeURL))
        wazeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // This needs the fragment to be attached, because after onDetach cont is null and the !!
        // throws.
        cont!!.startActivity(wazeIntent)

    }

    private fun viaMaps(){
        // The place name in parentheses follows the coordinates after loc:.
        val gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:$latitude,$longitude($place)")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        cont!!.startActivity(mapIntent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        cont = context
    }
    override fun onDetach() {
        super.onDetach()
        cont = null
    }

}
