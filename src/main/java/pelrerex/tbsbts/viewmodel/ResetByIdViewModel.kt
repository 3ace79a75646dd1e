/*
 * Follows the same flow as the email reset but is keyed by user name via cs.ResetById; on failure
 * it sets only mtbfailed and never writes "0" to mtbresetresult, so that field only ever changes
 * to "1".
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

class ResetByIdViewModel : ViewModel() {
    val cs = CallSoap()
    val job: CompletableJob = Job()
    val rimScope = CoroutineScope(Dispatchers.Main + job)
    val mtbresetresult = MutableLiveData<String>()
    val mtbloading = MutableLiveData<String>()
    val mtbfailed = MutableLiveData<String>()

    fun resetProcess(uname:String){
        rimScope.launch {
            mtbloading.value = "1"
            // The call runs off the main thread, and resuming on Main lets the setters below
            // assign value directly.
            val resultdata = withContext(Dispatchers.IO){
                cs.ResetById(uname)
            }
            // result parse
            if(resultdata != null){
                val msg = resultdata.getProperty("msg").toString()
                // Any msg other than exactly "OK" is passed to mtbfailed unchanged.
                if(msg == "OK"){
                    mtbresetresult.value = "1"
                }else{
                    mtbfailed.value = msg
                }
            }else{
                mtbfailed.value = "Failed to reset. Please try again."
            }
            mtbloading.value = "0"
        }
    }
}
