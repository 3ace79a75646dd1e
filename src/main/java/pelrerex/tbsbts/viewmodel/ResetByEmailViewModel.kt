/*
 * Requests a reset for an email address via cs.ResetByEmail and reports the result as string
 * flags: mtbloading is "1" while the call runs and "0" after, mtbresetresult is "1" on success or
 * "0" on failure, and mtbfailed carries the failure text.
 */
package pelrerex.tbsbts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pelrerex.tbsbts.CallSoap

class ResetByEmailViewModel : ViewModel() {
    val cs = CallSoap()
    val job: CompletableJob = Job()
    val resetScope = CoroutineScope(Dispatchers.Main + job)
    val mtbresetresult = MutableLiveData<String>()
    val mtbloading = MutableLiveData<String>()
    val mtbfailed = MutableLiveData<String>()

    fun resetProcess(email:String){
        resetScope.launch {
            mtbloading.value = "1"
            // The blocking call runs on the IO dispatcher, and the coroutine then resumes on Main,
            // where the LiveData values below are set directly.
            val resultdata = withContext(Dispatchers.IO){
                cs.ResetByEmail(email)
            }
            // result parse
            if(resultdata != null){
                val msg = resultdata.getProperty("msg").toString()
                // Only an exact "OK" counts as success, and any other msg is shown to observers
                // verbatim.
                if(msg == "OK"){
                    mtbresetresult.value = "1"
                }else{
                    mtbresetresult.value = "0"
                    mtbfailed.value = msg
                }
            }else{
                mtbresetresult.value = "0"
                mtbfailed.value = "Failed to reset. Please try again."
            }
            mtbloading.value = "0"
        }
    }
}
