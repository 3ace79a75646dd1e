/*
 * Shows the promo list in a RecyclerView, driven by three LiveData streams of a PromoViewModel.
 * After the view is inflated, getAllPromo starts the load. Observers tied to the view lifecycle
 * then react: promo data builds and attaches an adapter, a no-data signal swaps the list for an
 * error text, and the loading flag shows or dismisses a progress dialog.
 */
package pelrerex.tbsbts.view

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pelrerex.tbsbts.R
import pelrerex.tbsbts.adapter.PromoRecyclerAdapter
import pelrerex.tbsbts.viewmodel.PromoViewModel

class PromoFragment : Fragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // Inflate the layout for this fragment
       val v= inflater.inflate(R.layout.promo_layout, container, false)
        val promojsonViewModel= ViewModelProviders.of(this).get(PromoViewModel::class.java)
        // One dialog per created view, shared by the loading observer so that show and dismiss act
        // on the same instance.
        val pDialog = ProgressDialog(activity)

        // The load starts before any observer is attached; LiveData hands its latest value to an
        // observer once it becomes active, so an early result still reaches the UI.
        promojsonViewModel.getAllPromo()

        promojsonViewModel.mtballpromo.observe(viewLifecycleOwner, Observer {

            // Each emission builds a new adapter and layout manager instead of updating the
            // current ones.
            val promoAdapter=PromoRecyclerAdapter(requireContext(),it!!)
            val promolayoutManager= LinearLayoutManager(requireContext().applicationContext)
            v.findViewById<RecyclerView>(R.id.promolist).layoutManager=promolayoutManager
            v.findViewById<RecyclerView>(R.id.promolist).itemAnimator= DefaultItemAnimator()
            v.findViewById<RecyclerView>(R.id.promolist).adapter=promoAdapter

        })
        // The emitted value is ignored: any emission hides the list and shows the nopromo string.
        promojsonViewModel.mtbnodata.observe(viewLifecycleOwner, Observer {
            v.findViewById<RecyclerView>(R.id.promolist).visibility= View.INVISIBLE
            v.findViewById<TextView>(R.id.errormsg).text = getString(R.string.nopromo)
            v.findViewById<TextView>(R.id.errormsg).visibility= View.VISIBLE

        })
        // "1" means loading has started, "0" means it has finished
        promojsonViewModel.mtbloading.observe(viewLifecycleOwner, Observer {loading->

            if(loading == "1"){
                pDialog.setMessage("Loading..")
                pDialog.show()
            }
            // Any other value leaves the dialog as it is.
            if (loading == "0"){
                pDialog.dismiss()
            }

        })


        return v
    }
}
