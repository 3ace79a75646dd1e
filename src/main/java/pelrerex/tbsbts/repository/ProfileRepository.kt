/*
 * A thin pass-through over its own CallSoap instance: both methods forward their arguments
 * unchanged and return the SoapObject result, which may be null.
 */
package pelrerex.tbsbts.repository

import org.ksoap2.serialization.SoapObject
import pelrerex.tbsbts.CallSoap

class ProfileRepository {

    val cs = CallSoap()

    fun ProfileObject(uname: String) : SoapObject? {
        return cs.ProfileObject(uname)
    }

    fun UpdateProfile(uname: String, name: String, ic: String, mobile1: String, mobile2: String, addr1: String, addr2: String, addr3: String, addr4: String, postcode: String, state: String, race: String) : SoapObject? {
        return cs.UpdateProfile(uname, name, ic, mobile1, mobile2, addr1, addr2, addr3, addr4, postcode, state, race)
    }
}
