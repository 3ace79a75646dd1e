/*
 * Loads a user's vouchers from the repository on the IO dispatcher and publishes them as a
 * JSONArray in LiveData. onCleared cancels the scope's job, so pending loads stop when the
 * ViewModel is discarded.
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

import pelrerex.tbsbts.repository.VoucherRepository

class VoucherViewModel : ViewModel() {

    val voucherRepo = VoucherRepository()
    val mtbvoucherjsonarray = MutableLiveData<JSONArray>()
    val voucherJob = Job()
    val uiScope = CoroutineScope(Dispatchers.Main + voucherJob)

    fun getVouchers(uname:String) {
        uiScope.launch {
            val vouchers= withContext(Dispatchers.IO){voucherRepo.getVouchers(uname)}
            // An empty reply yields an empty array instead of a JSON parse error.
            if (vouchers==""){
                mtbvoucherjsonarray.value=JSONArray("[]")
            } else {
                mtbvoucherjsonarray.value=JSONArray(vouchers)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        voucherJob.cancel()
    }

}
