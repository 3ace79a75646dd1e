/*
 * Loads bus arrivals from an HTTP endpoint and publishes them through LiveData, and can later
 * rebuild and filter them for an ArrivalAdapter. getArrival reads the body on the IO dispatcher,
 * then parses it on the main thread inside a scope tied to arrivalJob, raising and clearing a
 * loading flag around the work. The raw arrival array is kept in mutableArrivalJsonArray so that
 * getFilterArrivalResult can rebuild the models from it and hand them to the adapter's filter.
 * Clearing the model cancels the job and any fetch in flight.
 */
package pelrerex.tbsbts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pelrerex.tbsbts.ArrivalAdapter
import pelrerex.tbsbts.CallSoap
import pelrerex.tbsbts.Models.ArrivalModels

class ArrivalViewModel : ViewModel(){

     private val arrivalmobile="http://mobile.terminal-service.example:90/bus/arrivalmobile"
     val cs= CallSoap()
     /**
      * Parent of every coroutine launched in arrivalUiScope; it is cancelled in onCleared.
      */
     private val arrivalJob= Job()
     val mutableArrivalResult=MutableLiveData<List<ArrivalModels>>()
     val mutableArrivalFilterResult=MutableLiveData<List<ArrivalModels>>()
     /**
      * Receives the same message for a failed request, an unparseable body, an empty array and a
      * malformed entry.
      */
     val mutableArrivalNoData=MutableLiveData<String>()
     val mutableArrivalJsonArray=MutableLiveData<JSONArray>()

     // "1" while loading, "0" when done
     val mutableLoadingFlag=MutableLiveData<String>()

     /**
      * The main dispatcher lets the parsing code set LiveData values directly, which setValue
      * allows only on the main thread.
      */
     val arrivalUiScope= CoroutineScope(Dispatchers.Main+arrivalJob)

     /**
      * The caller's list is cleared and refilled in place, and that same instance is what
      * observers receive.
      */
     fun getArrival(arrivalModelsList:MutableList<ArrivalModels>){
         mutableLoadingFlag.value="1"
        arrivalUiScope.launch {
            val response= withContext(Dispatchers.IO){

                try {
                     val jsondata=URL(arrivalmobile).openConnection().getInputStream()
                    BufferedReader(InputStreamReader(jsondata)).use { it.readText() }


                }catch (e:Exception){

                    // Any connection or read failure becomes null and leads to the no-data
                    // message.
                    null
                }
            }
            if (response != null){
                try {
                    val result = JSONObject(response).getJSONArray("arrival")
                    mutableArrivalJsonArray.value=result
                    arrivalModelsList.clear()
                    // An empty array posts the emptied list and the no-arrival message.
                    if (result.length() == 0) {
                        mutableArrivalResult.value = arrivalModelsList
                        mutableArrivalNoData.value = "No Arrival Currently"
                    }

                    // A malformed entry only skips itself. For example, with three objects where
                    // the second lacks Plate_No, two models are posted and the message is set
                    // once.
                    for (i in 0 until result.length()){
                        try {
                            val arrivaljsonobj = result.getJSONObject(i)

                            val bus_operator = arrivaljsonobj.getString("Bus_Operator")
                            val date = arrivaljsonobj.getString("Date")
                            val plate_no = arrivaljsonobj.getString("Plate_No")
                            val operator = arrivaljsonobj.getString("OPERATOR_NAME")
                            val arrivalmodels = ArrivalModels(bus_operator, date, plate_no, operator)
                            arrivalModelsList.add(arrivalmodels)
                            mutableArrivalResult.value=arrivalModelsList

                        }catch (e:JSONException){
                            mutableArrivalNoData.value="No Arrival Currently"
                        }
                    }

                }catch (e:JSONException){
                    mutableArrivalNoData.value="No Arrival Currently"

                }
            }
            else{
                mutableArrivalNoData.value="No Arrival Currently"
            }


            // Reached on every path, since all parse errors are caught above.
            mutableLoadingFlag.value="0"

        }




    }
    /**
     * Appends models to arrayList without clearing it, so existing entries stay. It then gives the
     * adapter a copy and filters it by s.
     */
    fun getFilterArrivalResult(arrivalArray:JSONArray, arrayList:MutableList<ArrivalModels>, arrivalAdapter: ArrivalAdapter, s:String){
        val length=arrivalArray.length()
        for( j in 0 until length){
            try {
                val arrivaljsonobj = arrivalArray.getJSONObject(j)

                val bus_operator = arrivaljsonobj.getString("Bus_Operator")
                val date = arrivaljsonobj.getString("Date")
                val plate_no = arrivaljsonobj.getString("Plate_No")
                val operator = arrivaljsonobj.getString("OPERATOR_NAME")
                val arrivalmodels = ArrivalModels(bus_operator, date, plate_no, operator)
                arrayList.add(arrivalmodels)
                mutableArrivalFilterResult.value=arrayList
            }catch (e:JSONException){
                mutableArrivalNoData.value="No Data"
            }
        }
        arrivalAdapter.arrivalList = ArrayList(arrayList)
        arrivalAdapter.filter.filter(s)
    }

    override fun onCleared() {
        super.onCleared()
        arrivalJob.cancel()
    }
}
