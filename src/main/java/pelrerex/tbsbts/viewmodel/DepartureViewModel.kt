/*
 * Fetches a JSON departure board over HTTP and turns each entry into a DepartureModels row for
 * observers. getDepartureData raises a progress flag and reads the whole response on the IO
 * dispatcher. Back on the main thread it parses the "departure" array, keeps the raw array in
 * mutableDeptJsonArray and refills the caller's list, posting a no-departure message when the
 * request or parse fails. getFilterDepartureResult rebuilds rows from such an array and hands a
 * copy to the adapter's filter. Coroutines from getDepartureData run under job, which onCleared
 * cancels.
 */
package pelrerex.tbsbts.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pelrerex.tbsbts.DepartureAdapter
import pelrerex.tbsbts.Models.DepartureModels
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

class DepartureViewModel : ViewModel(){
    val job = Job()
    /**
     * The Main dispatcher makes the LiveData.value assignments after withContext run on the main
     * thread, which setValue requires.
     */
    private val deptUiScope = CoroutineScope(Dispatchers.Main+job)

    val mutableDepartureList = MutableLiveData<List<DepartureModels>>()
    private val mutableFilterDepartureList = MutableLiveData<List<DepartureModels>>()
    val mutableDeptJsonArray = MutableLiveData<JSONArray>()
    val mutableDeptNoData = MutableLiveData<String>()
    val mutableProgressDialogFlag = MutableLiveData<String>()
    private val departuremobile = "http://mobile.busterminal.example:90/bus/departuremobile"

    //view model layer call get to get departure data in here
    fun getDepartureData( deptModelsList:MutableList<DepartureModels> )
    {
        //display/showProgress must put before "deptUiScope.launch"
        mutableProgressDialogFlag.value = "1"
        deptUiScope.launch {
            var result: String?=null
            withContext(Dispatchers.IO){
                // Any Throwable from connecting or reading is logged and turned into null, so the
                // branch below treats network failures like an empty board.
                result =
                    try {
                        // use closes the reader, and readText returns the whole body as one
                        // string.
                        BufferedReader(InputStreamReader(URL(departuremobile).openConnection().getInputStream())).use { it.readText() }
                    }catch (e:Throwable){
                        Log.e("tag", e.toString())
                        null
                    }
            }
            if(result!=null){
                try {
                // Throws JSONException when the body is not JSON or has no "departure" array, and
                // the catch below turns that into the no-departure message.
                val departure = JSONObject(result).getJSONArray("departure")
                mutableDeptJsonArray.value = departure
                // Cleared before refilling so repeated calls do not duplicate rows. An empty array
                // posts the emptied list and the no-departure message.
                deptModelsList.clear()
                if (departure.length() == 0) {
                    mutableDepartureList.value = deptModelsList
                    mutableDeptNoData.value = "No departure currently"
                }
                for(i in 0 until departure.length())
                {
                    // Each element must carry all ten string fields; getString throws on a missing
                    // one, which ends the loop and leaves the rows added so far in the list.
                    val table = departure.getJSONObject(i)
                    val scheduleid = table.getString("ScheduleId")
                    val busoperator = table.getString("BusOperator")
                    val destination = table.getString("RouteName")
                    val date = table.getString("OperationDate")
                    val time = table.getString("ScheduleTime")
                    val status = table.getString("Status")
                    val gateno = table.getString("GateNo")
                    val oldgateno = table.getString("OldGateNo")
                    val tripno = table.getString("TripNo")
                    val plateno = table.getString("PlateNo")
                    // oldgateno is passed before scheduleid, so the arguments follow the
                    // DepartureModels constructor order, not the order the fields are read above.
                    val indeparturemodel = DepartureModels(oldgateno,scheduleid,busoperator
                        ,destination,date,time,status,gateno,tripno,plateno)
                    deptModelsList.add(indeparturemodel)
                    // The same list instance is posted after every row, so three entries give
                    // observers three updates of a growing list.
                    mutableDepartureList.value = deptModelsList
                }
                }
                catch (e:Exception){
                    mutableDeptNoData.value="No departure currently"
                }
            }
            else{
                mutableDeptNoData.value="No departure currently"
            }
            //dismiss/disableProgress once the request has finished
            mutableProgressDialogFlag.value = "0"
        }
    }

    /**
     * Appends one row per element to deptList without clearing it, so the caller must empty it
     * first to avoid duplicates; a malformed element is skipped with a "No data" message and the
     * loop goes on.
     */
    fun getFilterDepartureResult(deptArray:JSONArray,deptList:MutableList<DepartureModels>,
     deptAdapter:DepartureAdapter ,s:String){
        for(i in 0 until deptArray.length())
        {
            try {
                val table = deptArray.getJSONObject(i)

                val scheduleid = table.getString("ScheduleId")
                val busoperator = table.getString("BusOperator")
                val destination = table.getString("RouteName")
                val date = table.getString("OperationDate")
                val time = table.getString("ScheduleTime")
                val status = table.getString("Status")
                val gateno = table.getString("GateNo")
                val oldgateno = table.getString("OldGateNo")
                val tripno = table.getString("TripNo")
                val plateno = table.getString("PlateNo")

                val departureModel = DepartureModels(oldgateno,scheduleid,busoperator
                    ,destination,date,time,status,gateno,tripno,plateno)

                deptList.add(departureModel)
                mutableFilterDepartureList.value = deptList
            }catch (e:JSONException)
            {
                e.printStackTrace()
                mutableDeptNoData.value= "No data"
            }
        }
        // Filter with query s only after every element has been processed, over a copy of the
        // whole refilled list, so the filter's thread never reads a list the next keystroke clears.
        deptAdapter.departureList = ArrayList(deptList)
        deptAdapter.filter.filter(s)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels coroutines launched in deptUiScope, so the main-thread updates of an unfinished
        // request do not run after the ViewModel is cleared.
        job.cancel()
    }
}
