/*
 * Fetches a profile SoapObject for uname through CallSoap.ProfileObject on a background thread. It
 * then hands the result to delegate.processFinished on the main thread.
 */
package pelrerex.tbsbts

import android.os.AsyncTask
import org.ksoap2.serialization.SoapObject

internal class GetProfileDetails (internal var uname: String, var delegate: AsyncResponse) : AsyncTask<Void, Void, SoapObject>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    internal var cs: CallSoap = CallSoap()
    override fun doInBackground(vararg params: Void?): SoapObject? {
        return cs.ProfileObject(uname)
    }

    override fun onPostExecute(result: SoapObject) {
        delegate.processFinished(result)
        super.onPostExecute(result)
    }

    interface AsyncResponse {
        fun processFinished(result: SoapObject)
    }


}
