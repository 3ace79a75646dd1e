/*
 * Holds splash-screen state as LiveData. checkMaintenance fetches a maintenance flag and a version
 * code over SOAP off the main thread, then publishes both together in one table. appDetails copies
 * the installed package's version name and code into separate LiveData values.
 */
package pelrerex.tbsbts.viewmodel

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.Hashtable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pelrerex.tbsbts.CallSoap

class SplashViewModel : ViewModel() {

    val job = Job()
    /**
     * Coroutines launched here resume on the main thread, so LiveData can be set through value;
     * cancelling job stops them all.
     */
    val splashUiScope = CoroutineScope(Dispatchers.Main + job)
    val mutableHashTable = MutableLiveData<Hashtable<String, String>>()
    val mutableAppVersion = MutableLiveData<String>()
    val mutableBuildVersion = MutableLiveData<Int>()
    val mtbctsmaintenance = MutableLiveData<String>()

    fun checkMaintenance() {
        val obj = CallSoap()
        val ht = Hashtable<String, String>()

        splashUiScope.launch {
            // The two calls run one after the other on the IO pool, not in parallel.
            val maintenance = withContext(Dispatchers.IO) { obj.isMaintenance() }
            val vercode = withContext(Dispatchers.IO) { obj.versionCode() }
            // Hashtable rejects null values, so a missing reply is stored as an empty string and
            // both keys are always present.
            if (maintenance!=null) ht["maintenance"] = maintenance
            else ht["maintenance"] = ""
            if (vercode!=null) ht["versioncode"] = vercode
            else ht["versioncode"] = ""
            mutableHashTable.value = ht
        }
    }

    fun appDetails(packageInfo: PackageInfo) {
        try {
            val appversion = packageInfo.versionName
            val appversioncode = packageInfo.versionCode
            mutableAppVersion.value=appversion
            mutableBuildVersion.value=appversioncode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            mutableAppVersion.value=null
            mutableBuildVersion.value = 0
        }
    }

}
