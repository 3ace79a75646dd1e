/*
 * Holds LiveData for a ticket-buying screen and fills one from a SOAP call: populateFromDropdown
 * runs cs.FromObject on the IO dispatcher, then posts the reply or a null flag back on the main
 * thread.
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
import pelrerex.tbsbts.CallSoap

class BuyTicketViewModel : ViewModel() {
    val job = Job()
    val btScope = CoroutineScope(Dispatchers.Main+job)
    val cs = CallSoap()

    val mtboutputnull = MutableLiveData<String>()
    val mtbfromsoap = MutableLiveData<SoapObject>()
    val mtbtosoap = MutableLiveData<SoapObject>()
    val mtbcompanysoap = MutableLiveData<SoapObject>()

    fun populateFromDropdown(from:String){
        btScope.launch {
            var outputsoap: SoapObject? = null
            withContext(Dispatchers.IO){
                outputsoap = cs.FromObject(from)
            }
            // A null reply sets mtboutputnull to "1" instead, so mtbfromsoap only ever receives
            // non-null objects.
            if(outputsoap!=null){
                mtbfromsoap.value = outputsoap as SoapObject
            }
            else{
                mtboutputnull.value = "1"
            }
        }
    }
}
