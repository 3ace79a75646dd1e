/*
 * Fetches a user's purchase history from a SOAP service and turns it into list entries.
 * getPurchaseHistory runs the call on the IO dispatcher and brackets it with mutableloading
 * "1"/"0". It then publishes either the response in mutablePurchaseSoapObject or "0" in
 * mutableNoTicket. The observer then hands that response to loadPurchaseHistory, which fills the
 * caller's list and refreshes its adapter.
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
import pelrerex.tbsbts.PurchaseAdapter
import pelrerex.tbsbts.PurchaseModel

class PurchaseViewModel: ViewModel() {

    val cs = CallSoap()

    /*mutable live data*/
    val mutableNoTicket = MutableLiveData<String>()
    val mutablePurchaseSoapObject = MutableLiveData<SoapObject>()
    val mutableloading = MutableLiveData<String>()

    val job = Job()
    val pvmScope = CoroutineScope(Dispatchers.Main+job)

    fun getPurchaseHistory(uname:String){

        // This is set synchronously before the launch, so it must be called on the main thread,
        // because LiveData.setValue requires it.
        mutableloading.value = "1"

        pvmScope.launch {
            val soapObject = withContext(Dispatchers.IO) {cs.PurchaseHistory(uname)}

            // Only a non-null response whose msg is "OK" is published; a null response and any
            // other msg both report "0".
            if (soapObject == null){
                mutableNoTicket.value = "0"
            } else if (soapObject.getPrimitivePropertyAsString("msg") == "OK") {
                mutablePurchaseSoapObject.value = soapObject
            } else {
                mutableNoTicket.value = "0"
            }
            mutableloading.value = "0"
        }

    }


    fun loadPurchaseHistory(output: SoapObject, purchaseList: ArrayList<PurchaseModel>,
                                    purchaseAdapter: PurchaseAdapter, uname: String) {
        val count = output.getPropertyCount()
        // the first two properties are not ticket entries
        for (i in 2 until count) {
            // The cast throws if a property at these indices is not a nested SoapObject.
            val ticketObject = output.getProperty(i) as SoapObject

            purchaseList.add(PurchaseModel(uname,
                ticketObject.getProperty("status").toString(),
                ticketObject.getProperty("bookingcode").toString(),
                ticketObject.getProperty("orderid").toString(),
                ticketObject.getProperty("authcode").toString(),
                ticketObject.getProperty("transactionid").toString(),
                ticketObject.getProperty("companyname").toString(),
                ticketObject.getProperty("tripno").toString(),
                ticketObject.getProperty("from").toString(),
                ticketObject.getProperty("to").toString(),
                ticketObject.getProperty("departuredate").toString(),
                ticketObject.getProperty("departuretime").toString(),
                ticketObject.getProperty("currency").toString(),
                ticketObject.getProperty("purchasedate").toString(),
                ticketObject.getProperty("purchaseamount").toString()))


        }
        // The adapter is notified once, after all entries are appended. Because the list is never
        // cleared here, a second call with the same response duplicates the entries.
        purchaseAdapter.notifyDataSetChanged()
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
