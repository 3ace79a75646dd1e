/*
 * Checks a username and password through the SOAP helper off the main thread, then reports the
 * outcome on three LiveData fields: a success result, a failure message, and a loading flag of "1"
 * or "0".
 */
package pelrerex.tbsbts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pelrerex.tbsbts.CallSoap

class LoginViewModel : ViewModel() {
    val job = Job()
    val loginScope = CoroutineScope(Dispatchers.Main+job)

    val cs = CallSoap()
    //result
    val mtbloginres = MutableLiveData<String>()
    val mtbloginfailed = MutableLiveData<String>()
    val mtbloading = MutableLiveData<String>()

    fun processLogin(uname: String, pword: String) {
        loginScope.launch {
            // Empty input fails at once, with no network call and no change to the loading flag.
            if (uname.isEmpty() || pword.isEmpty()) {
                mtbloginfailed.value="Username or password cant be empty"
            } else {
                mtbloading.value="1"
                val sbtlogin = withContext(Dispatchers.IO) {
                    cs.CheckLogin(uname, pword)
                }
                // Only the exact reply "OK" counts as success, and any other reply shows the
                // wrong-credentials message.
                if (sbtlogin=="OK") {
                    mtbloginres.value="OK"
                } else {
                    mtbloginfailed.value="Wrong username or password"

                }
                mtbloading.value="0"
            }
        }
    }
}
