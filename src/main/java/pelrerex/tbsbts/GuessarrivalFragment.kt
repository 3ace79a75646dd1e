package pelrerex.tbsbts

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray

import pelrerex.tbsbts.Models.ArrivalModels
import pelrerex.tbsbts.viewmodel.ArrivalViewModel

class GuessarrivalFragment : Fragment() {
    /**
     * The same list instance goes to both the adapter and the view model, so rows the view model
     * adds or clears show in the adapter without copying, until a search hands the adapter a copy.
     */
    internal var arrivalModelsList: MutableList<ArrivalModels> = arrayListOf()

     /**
      * Set by the JSON array observer; empty until then, so a query typed before the feed
      * arrives (or when it fails) lists nothing.
      */
     internal var jsonArray = JSONArray()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v: View = inflater.inflate(R.layout.guess_arrival_layout, container, false)
        val avm: ArrivalViewModel =  ViewModelProviders.of(this).get(ArrivalViewModel::class.java)
        arrivalAdapter = ArrivalAdapter(requireActivity().applicationContext, arrivalModelsList)
        avm.getArrival(arrivalModelsList)
        val searchView: SearchView =v.findViewById(R.id.arrival_search)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String): Boolean {
                if (TextUtils.isEmpty(s)) {
                    // The new adapter is attached only when the result observer next runs, because
                    // that observer reads arrivalAdapter at that moment.
                    arrivalAdapter =
                        ArrivalAdapter(
                            requireActivity().applicationContext,
                            arrivalModelsList
                        )
                    avm.getArrival(arrivalModelsList)
                } else {
                    // Emptied first so the whole feed refills it rather than extending it; the
                    // view model hands the adapter a copy of it to filter.
                    arrivalModelsList.clear()
                    avm.getFilterArrivalResult(jsonArray, arrivalModelsList, arrivalAdapter,s)
                    arrivalAdapter.filter.filter(s)
                }
                // Returning false leaves the default handling to the SearchView.
                return false
            }

            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }
        })
        avm.mutableArrivalJsonArray.observe(this, Observer {
            // A null emission throws here.
            jsonArray=it!!
        })
        avm.mutableLoadingFlag.observe(this, Observer {
            // Only "1" and "0" change the bar; any other value leaves it as it is. This reads view
            // rather than v, and view is non-null only after onCreateView returns.
            if(it=="1"){
                val progressBar: ProgressBar = view!!.findViewById(R.id.arrival_progress_bar)
               progressBar.visibility = View.VISIBLE
            }
            if(it=="0"){
                val progressBar: ProgressBar = view!!.findViewById(R.id.arrival_progress_bar)
              progressBar.visibility = View.INVISIBLE
            }
        })
        avm.mutableArrivalResult.observe(this, Observer {
            val recyclerView: RecyclerView =v.findViewById(R.id.arrival_recycler)
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(requireActivity().applicationContext)
            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = arrivalAdapter
            arrivalAdapter.notifyDataSetChanged()

        })
        avm.mutableArrivalNoData.observe(this, Observer {
            // Nothing in this class hides this text again.
            v.findViewById<TextView>(R.id.no_arrival).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.no_arrival).text = it
        })
        return v
    }

    internal lateinit var arrivalAdapter: ArrivalAdapter
}
