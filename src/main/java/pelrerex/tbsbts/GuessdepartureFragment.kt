/*
 * Shows departures in a searchable list by wiring a DepartureViewModel to a RecyclerView, a
 * SearchView and a progress bar. The view model fills departureList in place and signals through
 * LiveData. The fragment's observers attach the adapter, keep the latest JSON array, show a
 * no-data message and toggle the progress bar. Typing a query clears the list and asks the view
 * model to rebuild it from the stored array and filter it. Clearing the query builds a fresh
 * adapter and fetches the full feed again.
 */
package pelrerex.tbsbts

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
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

import pelrerex.tbsbts.Models.DepartureModels
import pelrerex.tbsbts.viewmodel.DepartureViewModel

class GuessdepartureFragment : Fragment() {

    /**
     * Shared by reference with the view model, and with the adapter until a search hands the
     * adapter a copy.
     */
    internal var departureList: MutableList<DepartureModels> = arrayListOf()
    /**
     * Assigned only on non-null emissions, so a null keeps the last array. Empty before the first
     * emission, so filtering then lists nothing.
     */
    internal var jsonArray = JSONArray()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v: View = inflater.inflate(R.layout.guess_departure_layout, container, false)
        // Observers below are tied to the fragment itself rather than its view lifecycle, so each
        // one only runs while the fragment is at least started.
        val deptVM: DepartureViewModel = ViewModelProviders.of(this).get(DepartureViewModel::class.java)
        deptVM.getDepartureData(departureList)
        animBlink = AnimationUtils.loadAnimation(requireContext(), R.anim.blink)
        departureAdapter = DepartureAdapter(
            requireActivity().applicationContext,
            departureList,
            animBlink
        )
        // Each emission re-attaches whichever adapter departureAdapter holds at that moment, which
        // is how an adapter rebuilt by an empty query reaches the RecyclerView. The layout manager
        // and animator are also set afresh every time.
        deptVM.mutableDepartureList.observe(this, Observer {
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(requireActivity().applicationContext)
            v.findViewById<RecyclerView>(R.id.departure_recycler).layoutManager = layoutManager
            v.findViewById<RecyclerView>(R.id.departure_recycler).itemAnimator = DefaultItemAnimator()
            v.findViewById<RecyclerView>(R.id.departure_recycler).adapter = departureAdapter
            departureAdapter.notifyDataSetChanged()

        })
        deptVM.mutableDeptJsonArray.observe(this, Observer {
            if (it != null) {
                jsonArray = it
            }
        })
        deptVM.mutableDeptNoData.observe(this, Observer {
            v.findViewById<TextView>(R.id.no_departure).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.no_departure).text = it
        })
        // Only the strings "1" and "0" change the bar; any other value leaves its visibility as it
        // was.
        deptVM.mutableProgressDialogFlag.observe(this, Observer {
            if (it == "1") {
                val progressBar: ProgressBar = view!!.findViewById(R.id.dept_progress_bar)
                progressBar.visibility = View.VISIBLE
            }
            if (it == "0") {
                val progressBar: ProgressBar = view!!.findViewById(R.id.dept_progress_bar)
                progressBar.visibility = View.INVISIBLE
            }
        })
        val searchView: SearchView = v.findViewById(R.id.departure_search)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String): Boolean {
                // The new adapter is not attached here; it shows only when mutableDepartureList
                // next emits.
                if (TextUtils.isEmpty(s)) {
                    departureAdapter =
                        DepartureAdapter(
                            requireActivity().applicationContext,
                            departureList,
                            animBlink
                        )
                    deptVM.getDepartureData(departureList)
                } else {
                    // Cleared in place so the whole feed refills it; the view model hands the
                    // adapter a copy of it to filter.
                    departureList.clear()
                    deptVM.getFilterDepartureResult(jsonArray, departureList, departureAdapter,s)
                    // For the query "abc", the list is emptied, rebuilt from jsonArray by the view
                    // model, then narrowed by the adapter's own filter on "abc".
                    departureAdapter.filter.filter(s)
                }
                return false
            }

            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }
        })
        return v
    }

    internal lateinit var departureAdapter: DepartureAdapter
    private lateinit var animBlink: Animation
}
