/*
 * Shows the signed-in user's profile in an editable form and sends edits back through
 * ProfileViewModel, which answers with SOAP objects. onCreateView reads the user name from the
 * "pref" shared preferences and asks for the profile. When mtbprofile delivers, the reply is
 * parsed into the userModels field, which the update handler reuses for the fields the form does
 * not show. Tapping update opens a confirmation dialog, then calls updateProfile, whose reply
 * arrives on mtbprofileupdate and is reported with a toast. With no connection at creation, the
 * form and button are disabled and nothing is requested.
 */
package pelrerex.tbsbts

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import org.ksoap2.serialization.SoapObject

import pelrerex.tbsbts.Models.UserModels
import pelrerex.tbsbts.viewmodel.ProfileViewModel

class ProfileFragment : Fragment() {

    private var progressDialog: ProgressDialog? = null
    private var updateDialog: ProgressDialog? = null
    /**
     * Assigned only by the profile observer. Because it is lateinit, reading it before a profile
     * arrives throws, so the click handler checks isInitialized first.
     */
    private lateinit var userModels:UserModels
    /**
     * Holds the context from onAttach until onDetach, and the toasts use it, so it is null while
     * the fragment is detached.
     */
    var cont: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        cont = requireContext()
    }

    override fun onDetach() {
        super.onDetach()
        cont = null
    }

    /**
     * Returns false when the system reports no active network, and true when there is one that is
     * connected or connecting. requireActivity throws if the fragment has no activity.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.profile_fragment, container, false)

        // This is the same "pref" file and "uname" key that PurchFragment reads. With the ""
        // default, a missing key gives an empty name.
        val sharedPref : SharedPreferences = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)

        // The view model is scoped to this fragment, so it and its LiveData outlive a view
        // recreation but are not shared with other fragments.
        val profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)

        progressDialog = ProgressDialog(activity)
        updateDialog = ProgressDialog(activity)

        val uname = sharedPref.getString("uname", "")

        // Observing with viewLifecycleOwner stops the callback when the view is destroyed, so the
        // captured view is still the live one whenever the callback runs.
        profileViewModel.mtbprofile.observe(viewLifecycleOwner,  Observer<SoapObject?> {
            // A failed request leaves the form empty and the update button off, so nothing blank is
            // sent back. The arguments are positional, so their order must match the UserModels
            // constructor.
            if (it == null) {
                view.findViewById<Button>(R.id.update_profile).isEnabled = false
                return@Observer
            }
            userModels = UserModels(
                    it.getProperty("code").toString(),
                    it.getProperty("msg").toString(),
                    it.getProperty("name").toString(),
                    it.getProperty("ic").toString(),
                    it.getPrimitivePropertyAsString("add1"),
                    it.getPrimitivePropertyAsString("add2"),
                    it.getPrimitivePropertyAsString("add3"),
                    it.getPrimitivePropertyAsString("add4"),
                    it.getPrimitivePropertyAsString("state"),
                    it.getPrimitivePropertyAsString("posc"),
                    it.getProperty("mtel1").toString(),
                    it.getProperty("mtel2").toString(),
                    it.getProperty("email").toString(),
                    it.getPrimitivePropertyAsString("race")
            )
            // Only these five fields reach the form; the others are kept to be sent back unchanged.
            view.findViewById<EditText>(R.id.name_val).setText(userModels.name)
            view.findViewById<EditText>(R.id.email_val).setText(userModels.email)
            view.findViewById<EditText>(R.id.ic_val).setText(userModels.ic)
            view.findViewById<EditText>(R.id.mobile1_val).setText(userModels.mtel1)
            view.findViewById<EditText>(R.id.mobile2_val).setText(userModels.mtel2)
        })

        // Reports the result of updateProfile. Success needs the reply's msg to equal "OK"
        // exactly, so "ok" or "OK " counts as a failure, and a null reply shows the general error.
        profileViewModel.mtbprofileupdate.observe(viewLifecycleOwner,  Observer<SoapObject?> {
            if(it!= null){
                val status = it.getProperty("msg").toString()
                if(status == "OK") {
                    Toast.makeText(cont, R.string.updatesuccess, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(cont, R.string.updatefail, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(cont, R.string.errormsg, Toast.LENGTH_SHORT).show()
            }


        })

        // The profile is requested and the update button wired only if the device is online when
        // the view is created.
        if(isNetworkAvailable()){
            profileViewModel.profileObject(uname!!)

            view.findViewById<Button>(R.id.update_profile).setOnClickListener(){
                // Checked again on tap, because the connection may have dropped since the view was
                // built; the profile must have arrived too, as its other fields are sent back.
                if(isNetworkAvailable() && ::userModels.isInitialized){

                        // The form is read at tap time, and these captured strings are what the
                        // Yes button later sends, whatever the fields hold by then.
                        val nameEditText = view.findViewById<EditText>(R.id.name_val)
                        val nameEdit = nameEditText.text.toString()
                        val icEditText = view.findViewById<EditText>(R.id.ic_val)
                        val icEdit = icEditText.text.toString()
                        val mobile1EditText = view.findViewById<EditText>(R.id.mobile1_val)
                        val mobile1Edit = mobile1EditText.text.toString()
                        val mobile2EditText = view.findViewById<EditText>(R.id.mobile2_val)
                        val mobile2Edit = mobile2EditText.text.toString()

                        // Nothing is sent until the user confirms, and No just closes the dialog.
                        AlertDialog.Builder(requireActivity())
                                .setTitle(R.string.updateprofileques)
                                .setMessage(R.string.updateprofilemsgques)
                                .setPositiveButton(R.string.yes, DialogInterface.OnClickListener() {
                                    // Only the name, IC and both mobile numbers come from the
                                    // form. The email field is not sent, and the address, postcode,
                                    // state and race go back as the profile gave them.
                                    _, _ ->

                                    profileViewModel.updateProfile(
                                            uname,
                                            nameEdit,
                                            icEdit,
                                            mobile1Edit,
                                            mobile2Edit,
                                            userModels.add1,
                                            userModels.add2,
                                            userModels.add3,
                                            userModels.add4,
                                            userModels.posc,
                                            userModels.state,
                                            userModels.race)
                                })
                                .setNegativeButton(R.string.no, null)
                                .show()

                } else {
                    // This same error appears both when offline and when the profile has not
                    // loaded yet.
                    Toast.makeText(cont, R.string.errormsg, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // No request is made here, so the fields stay empty and read-only. Nothing in this
            // fragment enables them again until the view is created anew.
            view.findViewById<EditText>(R.id.name_val).isEnabled = false
            view.findViewById<EditText>(R.id.email_val).isEnabled = false
            view.findViewById<EditText>(R.id.ic_val).isEnabled = false
            view.findViewById<EditText>(R.id.mobile1_val).isEnabled = false
            view.findViewById<EditText>(R.id.mobile2_val).isEnabled = false
            view.findViewById<Button>(R.id.update_profile).isEnabled = false
        }

        return view

    }
}
