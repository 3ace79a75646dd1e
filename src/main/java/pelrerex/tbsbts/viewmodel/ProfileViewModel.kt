/*
 * Loads and updates a user's profile through the repository on the IO dispatcher, then sets the
 * returned SoapObject on LiveData from the main thread, since uiScope runs on Dispatchers.Main
 * under profileJob. Fetch replies and update replies go to separate fields, so observers of one
 * never get the other's result.
 */
package pelrerex.tbsbts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ksoap2.serialization.SoapObject
import pelrerex.tbsbts.repository.ProfileRepository

class ProfileViewModel : ViewModel(){
    val pr = ProfileRepository()
    val mtbprofile = MutableLiveData<SoapObject>()
    val mtbprofileupdate = MutableLiveData<SoapObject>()

    val profileJob = Job()
    val uiScope = CoroutineScope(Dispatchers.Main+profileJob)
    fun profileObject(uname: String) {
        uiScope.launch {
            val sbtprofile=withContext(Dispatchers.IO) {
                // A null reply is posted to observers as null.
                pr.ProfileObject(uname)
            }
            // Each call replaces the previous value, so observers see the most recent reply.
            mtbprofile.value=sbtprofile
        }
    }
    fun updateProfile(uname: String, name: String, ic: String, mobile1 : String, mobile2 : String, addr1 : String, addr2 : String, addr3 : String, addr4 : String, postcode : String, state : String, race : String) {
        uiScope.launch {
            val sbtprofile=withContext(Dispatchers.IO) {
                pr.UpdateProfile(uname, name, ic, mobile1, mobile2, addr1, addr2, addr3, addr4, postcode, state, race)
            }
            // The update reply is set as returned, with no success check here.
            mtbprofileupdate.value=sbtprofile
        }
    }

}
