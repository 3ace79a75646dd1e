/*
 * Checks whether a user may redeem a promo code and reports the result as string status codes
 * through mtbusersredeemresponse. Redeeming runs in a coroutine on the main dispatcher, while each
 * repository call is moved to the IO dispatcher. mtbloading is set to "1" while that coroutine
 * works and back to "0" at its end. redeemresponsemsg is called separately with a status value and
 * publishes a JSON message for it.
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
import org.json.JSONArray
import org.json.JSONObject
import pelrerex.tbsbts.repository.PromoDetailRepository

class PromoDetailViewModel : ViewModel() {
    val promoApi = PromoDetailRepository()
    val mtbusersredeemresponse = MutableLiveData<String>()
    val mtbusersredeemmsg = MutableLiveData<JSONObject>()
    val mtbloading = MutableLiveData<String>()

    /**
     * Cancelling this job in onCleared stops any redeem coroutine still running, so no LiveData is
     * updated after the ViewModel is cleared.
     */
    val promoDetailJob: CompletableJob = Job()
    val uiScope = CoroutineScope(Dispatchers.Main + promoDetailJob)

    fun redeempromo(promocode: String, uname:String, start:String,end:String){
        // An empty user name gives "5" and a range check that fails gives "6", both set at once
        // without a coroutine.
        if(uname == ""){
            mtbusersredeemresponse.value = "5"
        }else{
            if (promoApi.checkRange(start,end)) {
                uiScope.launch {
                    mtbloading.value = "1"
                    // The counts are fetched one after the other on the IO dispatcher
                    val purchct = withContext(Dispatchers.IO) {
                        promoApi.purchcount(uname)
                    }
                    val redeemcount = withContext(Dispatchers.IO) {
                        promoApi.redeemcount(uname)
                    }

                    // An empty reply becomes a one-element array holding an empty object, so
                    // optString falls back to "-1" and the result is "0".
                    val redeembody = if (redeemcount == "") {
                        JSONArray("[{}]")
                    }else {
                        JSONArray(redeemcount)
                    }
                    // An empty reply, or one without a count, reads as "-1".
                    var redeemct = "-1"
                    if(redeembody.length() != 0){
                        var redeemjson = redeembody.get(0) as JSONObject
                        redeemct = redeemjson.optString("count", "-1")
                    }

                    if (redeemct == "-1"){
                        mtbusersredeemresponse.value = "0"
                    }else if (redeemct.toInt() >= purchct){
                        mtbusersredeemresponse.value = "3"
                    }else{
                        val userredeemdata = withContext(Dispatchers.IO){
                            promoApi.usersredeem(promocode,uname)
                        }
                        mtbusersredeemresponse.value =  userredeemdata
                    }

                    mtbloading.value = "0"
                }
            }else{
                mtbusersredeemresponse.value = "6"
            }
        }
    }

    /**
     * Sets LiveData value directly, so it must be called on the main thread.
     */
    fun redeemresponsemsg(v:String) {
        val redeemresmsg = JSONObject()
        val header = promoApi.responseheader(v)
        val body = promoApi.response(v)
        val image = promoApi.imgresponse(v)

        redeemresmsg.put("responseheader",header)
        redeemresmsg.put("responsebody",body)
        redeemresmsg.put("responseimage",image)

        mtbusersredeemmsg.value = redeemresmsg
    }

    override fun onCleared() {
        super.onCleared()
        promoDetailJob.cancel()
    }
}
