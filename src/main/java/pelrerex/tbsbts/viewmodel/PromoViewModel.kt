/*
 * Loads promotions from PromoRepository on the IO dispatcher and reports the outcome through three
 * LiveData fields. mtbloading is "1" while the work runs and "0" afterwards. A status of "0" or an
 * empty "[]" list sets mtbnodata to "0"; any other list is parsed into mtballpromo.
 */
package pelrerex.tbsbts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import pelrerex.tbsbts.repository.PromoRepository

class PromoViewModel: ViewModel() {
    val promoRepo = PromoRepository()

    val mtballpromo = MutableLiveData<JSONArray>()
    val mtbnodata = MutableLiveData<String>()
    val mtbloading = MutableLiveData<String>()

    val promoJob = Job()
    val uiScope = CoroutineScope(Dispatchers.Main + promoJob)

    fun getAllPromo(){
        uiScope.launch {
            mtbloading.value = "1"

            val promostatus = withContext(Dispatchers.IO) { promoRepo.getPromoStatus() }

            // The list is fetched after the status and even when the status is "0", so the second
            // call always runs.
            val promoJString = withContext(Dispatchers.IO) { promoRepo.getAllPromo() }

            if (promostatus == "0"){
                mtbnodata.value = "0"
            } else if (promoJString == "[]"){
                mtbnodata.value = "0"
            } else {
                mtballpromo.value = JSONArray(promoJString)
            }
            mtbloading.value = "0"
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling promoJob cancels every coroutine started in uiScope, so no LiveData is
        // written after the ViewModel is cleared.
        promoJob.cancel()
    }

}
