/*
 * Lists the user's purchase history in a RecyclerView, driven by PurchaseViewModel. onCreateView
 * reads the user name from the "pref" shared preferences and, when online, asks the view model for
 * the history, or otherwise shows the error text. Three LiveData streams update the view. The SOAP
 * result builds a list and adapter and hands them to loadPurchaseHistory to fill, a no-ticket
 * signal shows the empty message, and a "1"/"0" flag shows or hides the progress bar.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.ksoap2.serialization.SoapObject

import pelrerex.tbsbts.viewmodel.PurchaseViewModel

class PurchFragment : Fragment() {

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.purchase_recycler, container, false)

        val sharedPref : SharedPreferences = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val purchaseViewModel = ViewModelProviders.of(this).get(PurchaseViewModel::class.java)
        val uname = sharedPref.getString("uname", "")

        // The request can start before the observers below are added, since LiveData hands its
        // latest value to an observer once it becomes active.
        if(isNetworkAvailable()){
            purchaseViewModel.getPurchaseHistory(uname!!)
        } else {
            view.findViewById<TextView>(R.id.no_purchase_text).setText(R.string.errormsg)
            view.findViewById<TextView>(R.id.no_purchase_text).visibility = View.VISIBLE
        }

        // Each delivered result gets a new empty list and a new adapter, so a later delivery
        // replaces the shown rows rather than adding to them.
        purchaseViewModel.mutablePurchaseSoapObject.observe(viewLifecycleOwner, Observer<SoapObject> {
            val recyclerView: RecyclerView = view.findViewById(R.id.purchase_recycler_id) as RecyclerView
            val list = arrayListOf<PurchaseModel>()
            val adapter: PurchaseAdapter = PurchaseAdapter(list, requireContext())
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter

            purchaseViewModel.loadPurchaseHistory(it!!, list, adapter, uname!!)
        })

        purchaseViewModel.mutableNoTicket.observe(viewLifecycleOwner,  Observer {
            // The same text view holds both the offline error and the no-purchase message,
            // whichever was set last.
            requireView().findViewById<TextView>(R.id.no_purchase_text).setText(R.string.nopurchase)
            requireView().findViewById<TextView>(R.id.no_purchase_text).visibility = View.VISIBLE
        })

        // Any value other than "1" or "0" leaves the progress bar as it is.
        purchaseViewModel.mutableloading.observe(viewLifecycleOwner,  Observer {
            when(it){
                "1" -> requireView().findViewById<ProgressBar>(R.id.purch_progress_bar).visibility = View.VISIBLE
                "0" -> requireView().findViewById<ProgressBar>(R.id.purch_progress_bar).visibility = View.INVISIBLE
            }
        })

        return view
    }
}
