/*
 * Shows the current user's vouchers in a RecyclerView. The username saved in shared preferences is
 * passed to VoucherViewModel.getVouchers. Each JSONArray the model publishes is wrapped in a new
 * VoucherRecyclerAdapter, which replaces the recycler's adapter, layout manager and item animator.
 */
package pelrerex.tbsbts.view

import android.content.Context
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
import pelrerex.tbsbts.adapter.VoucherRecyclerAdapter
import pelrerex.tbsbts.viewmodel.VoucherViewModel

class VoucherFragment : Fragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The username is read from the private "pref" file under "uname"; when it is absent, the
        // empty default is what gets sent to getVouchers.
        val sp = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
       val v= inflater.inflate(R.layout.voucher_layout, container, false)
       val voucjsonViewModel= ViewModelProviders.of(this).get(VoucherViewModel::class.java)
        val cusername=sp.getString("uname", "")
        cusername!!.let { voucjsonViewModel.getVouchers(it) }


        // Observation ends with the view's lifecycle, so a recreated view registers its own
        // observer.
        voucjsonViewModel.mtbvoucherjsonarray.observe(viewLifecycleOwner, Observer {
            // An empty list hides the recycler and shows the error message
            if (it!=null){
                // After hiding the list for an empty array, the code still goes on to attach an
                // adapter, so the recycler is bound but stays invisible.
                if (it.length() == 0){
                    v.findViewById<RecyclerView>(R.id.voucher_recycler).visibility=View.INVISIBLE
                    v.findViewById<TextView>(R.id.voucher_err_msg).visibility=View.VISIBLE
                }
            }
            val vouchersAdapter=
                VoucherRecyclerAdapter(requireContext().applicationContext, it!!)
            val vouchersLayoutManager= LinearLayoutManager(requireContext().applicationContext)
            v.findViewById<RecyclerView>(R.id.voucher_recycler).layoutManager=vouchersLayoutManager
            v.findViewById<RecyclerView>(R.id.voucher_recycler).itemAnimator= DefaultItemAnimator()
            v.findViewById<RecyclerView>(R.id.voucher_recycler).adapter=vouchersAdapter
            vouchersAdapter.notifyDataSetChanged()



        })


        return v
    }
}
