/*
 * Builds and sends every remote call this code makes. Most methods fill a ksoap2 SoapObject with
 * named string or number properties for one operation of the SOAP service at SOAP_ADDRESS, wrap it
 * in a SOAP 1.1 envelope, post it with HttpTransportSE and return the parsed response body. A few
 * methods instead run a plain HttpURLConnection GET or connect against the fixed endpoints held in
 * the fields, returning the first line of the reply or the connection URL as text. Each method
 * builds its request, envelope and transport from scratch, so calls share only the constant fields
 * and can be made in any order. Transport failures are caught inside each method and turned into
 * null, 0 or exception text rather than thrown. Every method does blocking network I/O, so on
 * Android callers must run it off the main thread.
 */
package pelrerex.tbsbts

import android.util.Log
import android.webkit.URLUtil
import android.widget.EditText

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

/**
 * Holds no mutable state, only constant strings, so one instance can serve any number of calls and
 * a fresh instance behaves the same.
 */
class CallSoap {

    /**
     * Each SOAP_ACTION_ value is WSDL_TARGET_NAME_SPACE followed by the matching OPERATION_ name;
     * for example the namespace plus Trip gives SOAP_ACTION_TRIP. HttpTransportSE sends this
     * string as the SOAPAction header, so an action and its operation must be changed together or
     * the request element and the header disagree.
     */
    val SOAP_ACTION = "https://ws.busline.example/Login_Check"
    val SOAP_ACTION_PURCH_HIST = "https://ws.busline.example/PurchaseHistory"
    val SOAP_ACTION_PROFILE = "https://ws.busline.example/Member_GetByID"
    val SOAP_ACTION_DESTINATION = "https://ws.busline.example/Destination"
    val SOAP_ACTION_COMPANY = "https://ws.busline.example/Company"
    val SOAP_ACTION_UPDATE_PROFILE = "https://ws.busline.example/Member_Update"
    val SOAP_ACTION_TRIP = "https://ws.busline.example/Trip"
    val SOAP_ACTION_SIGNUP = "https://ws.busline.example/Member_Add"
    val SOAP_ACTION_COMPLAINT = "https://ws.busline.example/Member_Complaint"
    val SOAP_ACTION_SEAT = "https://ws.busline.example/Seat"
    val SOAP_ACTION_SEAT_CONFIRM = "https://ws.busline.example/SeatConfirm"
    val SOAP_ACTION_BOARDING = "https://ws.busline.example/BoardingPass"
    val SOAP_ACTION_CHANGE_PASS = "https://ws.busline.example/Member_ChangePass"
    val SOAP_ACTION_RESET_PASS_BY_EMAIL = "https://ws.busline.example/Member_RequestResetByEmail"
    val SOAP_ACTION_RESET_PASS_BY_ID = "https://ws.busline.example/Member_RequestResetByID"
    val SOAP_ACTION_MEMBER_GET_BY_EMAIL = "https://ws.busline.example/Member_GetByEmail"
    val SOAP_ACTION_TRANS_COMPLETE = "https://ws.busline.example/TransComplete"
    val SOAP_ACTION_SEAT_RELEASE = "https://ws.busline.example/SeatRelease"

    /**
     * Used only by ctsmaintenancecheck, which calls it through the SOAP service; isMaintenance
     * reads a separate plain HTTP endpoint instead.
     */
    val SOAP_ACTION_MAINTENANCE_CHECK = "https://ws.busline.example/Maintenance_Check"

    /* Operation */
    val OPERATION_LOGIN_CHECK = "Login_Check"
    /**
     * Operation names become the local name of the request element, placed in
     * WSDL_TARGET_NAME_SPACE; OPERATION_DESTINATION is shared by FromObject and toObject.
     */
    val OPERATION_PURCH_HIST = "PurchaseHistory"
    val OPERATION_PROFILE = "Member_GetByID"
    val OPERATION_DESTINATION = "Destination"
    val OPERATION_COMPANY = "Company"
    val OPERATION_MEMBER_UPDATE = "Member_Update"
    val OPERATION_TRIP = "Trip"
    val OPERATION_SIGNUP = "Member_Add"
    val OPERATION_COMPLAINT = "Member_Complaint"
    val OPERATION_SEAT = "Seat"
    val OPERATION_SEAT_CONFIRM = "SeatConfirm"
    val OPERATION_BOARDING_PASS = "BoardingPass"
    val OPERATION_CHANGE_PASS = "Member_ChangePass"
    val OPERATION_RESET_BY_EMAIL = "Member_RequestResetByEmail"
    val OPERATION_RESET_BY_ID = "Member_RequestResetByID"
    val OPERATION_MEMBER_GET_BY_EMAIL = "Member_GetByEmail"
    val OPERATION_TRANS_COMPLETE = "TransComplete"
    val OPERATION_SEAT_RELEASE = "SeatRelease"

    val OPERATION_MAINTENANCE_CHECK = "Maintenance_Check"

    /**
     * Namespace for every request element sent to SOAP_ADDRESS; it ends in a slash, so appending
     * an operation name gives the matching action string directly.
     */
    val WSDL_TARGET_NAME_SPACE = "https://ws.busline.example/"

    /**
     * Every SOAP method posts here except BusLocation, which uses BUS_LOC_SOAP_ADDRESS.
     */
    val SOAP_ADDRESS = "https://cts.busline.example/ws_online/service.asmx"

    /**
     * Public merchant settings and return addresses for other code to read; inside this class only
     * IPAY_WEB_API is opened, by WebcashTrans.
     */
    val IPAY_MCODE = "YOUR_IPAY_MERCHANT_CODE"
    val IPAY_MKEY = "YOUR_IPAY_MERCHANT_KEY"
    val IPAY_WEB_API = "http://mobile.busline.example:90/webcash/flutterIpayProd/"
    val IPAY_WEB_RESPONSE = "http://mobile.busline.example:90/webcash/flutterresponseprod"
    val IPAY_WEB_BACKEND = "http://mobile.busline.example:90/webcash/flutterreturnprod"

    /**
     * CREDIT_URL is opened by CreditTrans; the key, merchant id and return address are exposed as
     * fields and are not sent by any method here.
     */
    val CREDIT_URL = "https://mbbmgatebeta.maybank.com/landing"
    val CREDIT_KEY = "YOUR_CREDIT_KEY"
    val CREDIT_MERC_ID = "YOUR_CREDIT_MERCHANT_ID"
    val CREDIT_RETURN = "http://mobile.busline.example:90/webcash/creditProd"


    /**
     * Plain HTTP endpoints, one per helper: maintenance feeds isMaintenance, versionCheck feeds
     * Version, versioncodeandroid feeds versionCode and loginLogs feeds LoginLogs.
     */
    private val maintenance = "http://mobile.busline.example:90/webcash/maintenance"
    private val versionCheck = "http://mobile.busline.example:90/webcash/version"
    private val versioncodeandroid = "http://mobile.busline.example:90/webcash/versioncodeandroid"
    private val loginLogs = "http://mobile.busline.example:90/webcash/loginlogs"

    /**
     * A second SOAP service with its own namespace and address. Its namespace has no trailing
     * slash, so ACTION_BUS_LOC is the namespace, a slash and OPERATION_BUS_LOC; BusLocation pairs
     * these four fields.
     */
    val BUS_LOC_NAME_SPACE = "http://gps.vendor.example/MYGPS_GPS_WS"
    val BUS_LOC_SOAP_ADDRESS = "http://gps.vendor.example/MYGPS_GPS_WS/service.asmx"
    val OPERATION_BUS_LOC = "QueryBusPosi"
    val ACTION_BUS_LOC = "http://gps.vendor.example/MYGPS_GPS_WS/QueryBusPosi"


    /**
     * Returns the first line of the maintenance endpoint's reply on HTTP 200, and null for an
     * invalid URL, any other status, an empty body or an I/O failure, so callers must treat null
     * as "unknown" rather than as a reply.
     */
    fun isMaintenance(): String? {
        try {
            val IsMaintenanceUrl = URL(maintenance)
            var urlResult: String? = null
            // URLUtil.isValidUrl is a syntax check only; when it fails no connection is opened and
            // null is returned.
            val check: Boolean = URLUtil.isValidUrl(maintenance)
            if (check) {
                val urlConnection = IsMaintenanceUrl.openConnection() as HttpURLConnection
                // Both timeouts are 10000 ms, so a dead server makes the call give up after about
                // 10 seconds per phase instead of blocking indefinitely, which is what
                // HttpURLConnection's default of 0 would do.
                urlConnection.connectTimeout = 10000
                urlConnection.readTimeout = 10000
                urlConnection.requestMethod = "GET"
                // Reading responseCode is what sends the request; any status other than 200, such
                // as 503, skips the read and leaves urlResult null.
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    // BufferedReader.readLine returns null when the body is empty, so a 200 with
                    // no content also yields null.
                    val streamReader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                    urlResult = streamReader.readLine() // the response is a single line
                    streamReader.close()
                }
                urlConnection.disconnect()
            }
            return urlResult
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Sends the id and pass properties to the login operation and returns the text of the second
     * child of the response, or the exception's text when the call, the response parsing or the
     * cast fails. Callers cannot tell the two apart by type, only by content.
     */
    fun CheckLogin(uname: String, pword: String): String {
        var result = ""

        // Properties are serialized in the order they are added, so id is written before pass.
        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_LOGIN_CHECK)
        val usernamexml = PropertyInfo()
        usernamexml.setName("id")
        usernamexml.setValue(uname)
        usernamexml.setType(String::class.java)
        request.addProperty(usernamexml)

        val passwordxml = PropertyInfo()
        passwordxml.setName("pass")
        passwordxml.setValue(pword)
        passwordxml.setType(String::class.java)
        request.addProperty(passwordxml)

        // SOAP 1.1 envelope; dotNet = true selects ksoap2's .NET-compatible encoding to match the
        // .asmx service, and implicitTypes = false makes ksoap2 write an xsi:type attribute for
        // each property from the type set on its PropertyInfo.
        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        // A new transport per call, so no connection or cookie state is carried between methods.
        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            // Makes the posted body start with this XML declaration; the same tag is set in every
            // SOAP method here.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope)
            // The response getter returns the first child of the body's result element; a SOAP
            // fault from the server is raised as an exception here and lands in the catch.
            val response = soapEnvelope.response
            // Takes the child at index 1, the second one, and skips index 0. For a reply with
            // three children this returns the text of the middle one; a reply with only one child
            // throws, and the exception text is returned instead.
            result = (response as SoapObject).getProperty(1).toString()

        } catch (e: Exception) {

            result = e.toString()
        }

        return result
    }


    /**
     * Opens a connection to IPAY_WEB_API and returns the connection's URL as a string, or the
     * exception's text when the URL is malformed or the connection fails. Nothing is written to or
     * read from the connection.
     */
    fun WebcashTrans(): String {

        var my_return = ""

        try {
            val obj = URL(IPAY_WEB_API)

            val con = obj.openConnection() as HttpURLConnection


            // Output, input and redirect following are enabled before connect(), since
            // HttpURLConnection refuses these settings once it is connected.
            con.doOutput = true
            con.doInput = true
            con.instanceFollowRedirects= true
            con.connect()
            // The returned value comes from the connection object after connect(), not from a
            // response body.
            my_return = con.getURL().toString()
            con.disconnect()

        } catch (e: MalformedURLException) {
            e.printStackTrace()
            my_return = e.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            my_return = e.toString()
        }

        return my_return
    }


    /**
     * Reports the outcome of a payment for one transaction by sending eight string properties in a
     * fixed order, from transaction_no to totalamount. It returns the response body, or null on
     * any failure, including a reply whose body is not a SoapObject.
     */
    fun TransactionComplete(trans_no: String, txnrespcode: String, ref_no: String, msg: String, acqresp_code: String, authcode: String, logolink: String, totalamount: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_TRANS_COMPLETE)

        val transaction_noxml = PropertyInfo()
        transaction_noxml.setName("transaction_no")
        transaction_noxml.setValue(trans_no)
        transaction_noxml.setType(String::class.java)
        request.addProperty(transaction_noxml)

        val txnresponsecodexml = PropertyInfo()
        txnresponsecodexml.setName("txnresponsecode")
        txnresponsecodexml.setValue(txnrespcode)
        txnresponsecodexml.setType(String::class.java)
        request.addProperty(txnresponsecodexml)

        val reference_noxml = PropertyInfo()
        reference_noxml.setName("reference_no")
        reference_noxml.setValue(ref_no)
        reference_noxml.setType(String::class.java)
        request.addProperty(reference_noxml)

        val msgxml = PropertyInfo()
        msgxml.setName("msg")
        msgxml.setValue(msg)
        msgxml.setType(String::class.java)
        request.addProperty(msgxml)

        val acqresponsecodexml = PropertyInfo()
        acqresponsecodexml.setName("acqresponsecode")
        acqresponsecodexml.setValue(acqresp_code)
        acqresponsecodexml.setType(String::class.java)
        request.addProperty(acqresponsecodexml)

        val authcodexml = PropertyInfo()
        authcodexml.setName("authcode")
        authcodexml.setValue(authcode)
        authcodexml.setType(String::class.java)
        request.addProperty(authcodexml)

        val logolinkxml = PropertyInfo()
        logolinkxml.setName("logolink")
        logolinkxml.setValue(logolink)
        logolinkxml.setType(String::class.java)
        request.addProperty(logolinkxml)

        val tamountxml = PropertyInfo()
        tamountxml.setName("totalamount")
        tamountxml.setValue(totalamount)
        tamountxml.setType(String::class.java)
        request.addProperty(tamountxml)

        // Same envelope settings as CheckLogin: SOAP 1.1, .NET-compatible encoding and explicit
        // xsi:type attributes.
        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_TRANS_COMPLETE, soapEnvelope)
            val response = soapEnvelope.response
            // A primitive reply makes this cast throw ClassCastException, which the catch below
            // absorbs, so the method returns null.
            result = response as SoapObject

        } catch (e: Exception) {
            // The exception text is built but not kept, so result stays at its initial null.
            e.toString()
        }

        return result
    }

    /**
     * Sends transaction_no, txnresponsecode, msg, acqresponsecode and then logolink to the
     * seat-release operation, and returns the response body or null on any failure. Element order
     * on the wire follows the addProperty calls, not the parameter list.
     */
    fun SeatRelease(trans_no: String, txnrespcode: String, msg: String, acqresp_code: String, logolink: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_SEAT_RELEASE)

        val transaction_noxml = PropertyInfo()
        transaction_noxml.setName("transaction_no")
        transaction_noxml.setValue(trans_no)
        transaction_noxml.setType(String::class.java)
        request.addProperty(transaction_noxml)

        val txnresponsecodexml = PropertyInfo()
        txnresponsecodexml.setName("txnresponsecode")
        txnresponsecodexml.setValue(txnrespcode)
        txnresponsecodexml.setType(String::class.java)
        request.addProperty(txnresponsecodexml)

        // Built here but not yet added, so it is serialized after acqresponsecode rather than in
        // this position.
        val logolinkxml = PropertyInfo()
        logolinkxml.setName("logolink")
        logolinkxml.setValue(logolink)
        logolinkxml.setType(String::class.java)

        val msgxml = PropertyInfo()
        msgxml.setName("msg")
        msgxml.setValue(msg)
        msgxml.setType(String::class.java)
        request.addProperty(msgxml)

        val acqresponsecodexml = PropertyInfo()
        acqresponsecodexml.setName("acqresponsecode")
        acqresponsecodexml.setValue(acqresp_code)
        acqresponsecodexml.setType(String::class.java)
        request.addProperty(acqresponsecodexml)

        // logolink is sent last
        request.addProperty(logolinkxml)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_SEAT_RELEASE, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            e.toString()
        }

        return result
    }


    /**
     * Registers a member by sending fifteen string properties in parameter order. The activation
     * argument goes out under the element name activationlink, while every other element name
     * matches its parameter. Returns the response body, or null on failure.
     */
    fun SignUp(id: String, pass: String, name: String, ic: String, add1: String, add2: String, add3: String, add4: String, state: String, posc: String, mtel1: String, mtel2: String, email: String, race: String, activation: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_SIGNUP)

        val idxml = PropertyInfo()
        idxml.setName("id")
        idxml.setValue(id)
        idxml.setType(String::class.java)
        request.addProperty(idxml)

        val passxml = PropertyInfo()
        passxml.setName("pass")
        passxml.setValue(pass)
        passxml.setType(String::class.java)
        request.addProperty(passxml)

        val namexml = PropertyInfo()
        namexml.setName("name")
        namexml.setValue(name)
        namexml.setType(String::class.java)
        request.addProperty(namexml)

        val icxml = PropertyInfo()
        icxml.setName("ic")
        icxml.setValue(ic)
        icxml.setType(String::class.java)
        request.addProperty(icxml)

        val add1xml = PropertyInfo()
        add1xml.setName("add1")
        add1xml.setValue(add1)
        add1xml.setType(String::class.java)
        request.addProperty(add1xml)

        val add2xml = PropertyInfo()
        add2xml.setName("add2")
        add2xml.setValue(add2)
        add2xml.setType(String::class.java)
        request.addProperty(add2xml)

        val add3xml = PropertyInfo()
        add3xml.setName("add3")
        add3xml.setValue(add3)
        add3xml.setType(String::class.java)
        request.addProperty(add3xml)

        val add4xml = PropertyInfo()
        add4xml.setName("add4")
        add4xml.setValue(add4)
        add4xml.setType(String::class.java)
        request.addProperty(add4xml)

        val statexml = PropertyInfo()
        statexml.setName("state")
        statexml.setValue(state)
        statexml.setType(String::class.java)
        request.addProperty(statexml)

        val poscxml = PropertyInfo()
        poscxml.setName("posc")
        poscxml.setValue(posc)
        poscxml.setType(String::class.java)
        request.addProperty(poscxml)

        val mtel1xml = PropertyInfo()
        mtel1xml.setName("mtel1")
        mtel1xml.setValue(mtel1)
        mtel1xml.setType(String::class.java)
        request.addProperty(mtel1xml)

        val mtel2xml = PropertyInfo()
        mtel2xml.setName("mtel2")
        mtel2xml.setValue(mtel2)
        mtel2xml.setType(String::class.java)
        request.addProperty(mtel2xml)

        val emailxml = PropertyInfo()
        emailxml.setName("email")
        emailxml.setValue(email)
        emailxml.setType(String::class.java)
        request.addProperty(emailxml)

        val racexml = PropertyInfo()
        racexml.setName("race")
        racexml.setValue(race)
        racexml.setType(String::class.java)
        request.addProperty(racexml)

        // The property name, not the Kotlin parameter name, is what the server sees, so renaming
        // the parameter is harmless but changing this string changes the request.
        val activationxml = PropertyInfo()
        activationxml.setName("activationlink")
        activationxml.setValue(activation)
        activationxml.setType(String::class.java)
        request.addProperty(activationxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_SIGNUP, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            e.toString()
        }

        return result
    }

    /**
     * Sends the member id to the purchase-history operation and returns the whole response body
     * for the caller to walk, or null on failure.
     */
    fun PurchaseHistory(uname: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_PURCH_HIST)

        val idxml = PropertyInfo()
        idxml.setName("id")
        idxml.setValue(uname)
        idxml.setType(String::class.java)
        request.addProperty(idxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_PURCH_HIST, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            e.toString()
        }

        return result
    }

    /**
     * Runs the same request as PurchaseHistory but returns a count derived from the number of
     * children in the response, or 0 when the call or the cast fails.
     */
    fun PurchaseHistoryCount(uname: String): Int {

        var count = 0
        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_PURCH_HIST)

        val idxml = PropertyInfo()
        idxml.setName("id")
        idxml.setValue(uname)
        idxml.setType(String::class.java)
        request.addProperty(idxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_PURCH_HIST, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject
            // Subtracts 2 from the child count; a reply with 5 children gives 3, and one with 2
            // children gives 0. A reply with a single child gives -1, since nothing clamps the
            // result.
            count = result.propertyCount - 2

        } catch (e: Exception) {
            e.toString()
            // A failed call reports 0, the same value as a reply with exactly two children.
            count = 0
        }

        return count
    }

    /**
     * Looks up a member by id and returns the response body, or null when the call fails or the
     * reply is not a SoapObject.
     */
    fun ProfileObject(uname: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_PROFILE)

        val usernamexml = PropertyInfo()
        usernamexml.setName("id")
        usernamexml.setValue(uname)
        usernamexml.setType(String::class.java)
        request.addProperty(usernamexml)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_PROFILE, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Looks up a member by email address through the get-by-email operation; the result and
     * failure handling match ProfileObject.
     */
    fun EmailObject(email: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_MEMBER_GET_BY_EMAIL)

        val emailxml = PropertyInfo()
        emailxml.setName("email")
        emailxml.setValue(email)
        emailxml.setType(String::class.java)
        request.addProperty(emailxml)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_MEMBER_GET_BY_EMAIL, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Sends one from property to the Destination operation and returns the response body, or null
     * on failure.
     */
    fun FromObject(from: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_DESTINATION)

        val fromxml = PropertyInfo()
        fromxml.setName("from")
        fromxml.setValue(from)
        fromxml.setType(String::class.java)
        request.addProperty(fromxml)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_DESTINATION, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Builds exactly the same Destination request as FromObject, with the argument sent under the
     * element name from, so both methods return the same kind of reply for the same input.
     */
    fun toObject(from: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_DESTINATION)

        val fromxml = PropertyInfo()
        fromxml.setName("from")
        fromxml.setValue(from)
        fromxml.setType(String::class.java)
        request.addProperty(fromxml)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_DESTINATION, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Sends date, from and to, in that order, to the Company operation and returns the response
     * body, or null on failure.
     */
    fun Company(date: String, from: String, to: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_COMPANY)

        // All three PropertyInfo objects are created up front and then filled and added one at a
        // time; the add order sets the element order.
        val each = PropertyInfo()
        val eachfrom = PropertyInfo()
        val eachto = PropertyInfo()

        each.setName("date")
        each.setValue(date)
        each.setType(String::class.java)
        request.addProperty(each)

        eachfrom.setName("from")
        eachfrom.setValue(from)
        eachfrom.setType(String::class.java)
        request.addProperty(eachfrom)

        eachto.setName("to")
        eachto.setValue(to)
        eachto.setType(String::class.java)
        request.addProperty(eachto)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_COMPANY, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Updates a member's profile by sending twelve string properties. The wire order is id, name,
     * ic, the four address lines, state, posc, mtel1, mtel2 and race, which differs from the
     * parameter order, so new fields must be slotted in by their addProperty position. Returns the
     * response body, or null on failure.
     */
    fun UpdateProfile(uname: String, name: String, ic: String, mobile1: String, mobile2: String, addr1: String, addr2: String, addr3: String, addr4: String, postcode: String, state: String, race: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_MEMBER_UPDATE)

        val username = PropertyInfo()
        username.setName("id")
        username.setValue(uname)
        username.setType(String::class.java)
        request.addProperty(username)


        val namexml = PropertyInfo()
        namexml.setName("name")
        namexml.setValue(name)
        namexml.setType(String::class.java)
        request.addProperty(namexml)

        val icxml = PropertyInfo()
        icxml.setName("ic")
        icxml.setValue(ic)
        icxml.setType(String::class.java)
        request.addProperty(icxml)

        val add1xml = PropertyInfo()
        add1xml.setName("add1")
        add1xml.setValue(addr1)
        add1xml.setType(String::class.java)
        request.addProperty(add1xml)

        val add2xml = PropertyInfo()
        add2xml.setName("add2")
        add2xml.setValue(addr2)
        add2xml.setType(String::class.java)
        request.addProperty(add2xml)

        val add3xml = PropertyInfo()
        add3xml.setName("add3")
        add3xml.setValue(addr3)
        add3xml.setType(String::class.java)
        request.addProperty(add3xml)

        val add4xml = PropertyInfo()
        add4xml.setName("add4")
        add4xml.setValue(addr4)
        add4xml.setType(String::class.java)
        request.addProperty(add4xml)

        val statexml = PropertyInfo()
        statexml.setName("state")
        statexml.setValue(state)
        statexml.setType(String::class.java)
        request.addProperty(statexml)

        val poscxml = PropertyInfo()
        poscxml.setName("posc")
        poscxml.setValue(postcode)
        poscxml.setType(String::class.java)
        request.addProperty(poscxml)

        val mtel1xml = PropertyInfo()
        mtel1xml.setName("mtel1")
        mtel1xml.setValue(mobile1)
        mtel1xml.setType(String::class.java)
        request.addProperty(mtel1xml)

        val mtel2xml = PropertyInfo()
        mtel2xml.setName("mtel2")
        mtel2xml.setValue(mobile2)
        mtel2xml.setType(String::class.java)
        request.addProperty(mtel2xml)

        val racexml = PropertyInfo()
        racexml.setName("race")
        racexml.setValue(race)
        racexml.setType(String::class.java)
        request.addProperty(racexml)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_UPDATE_PROFILE, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Queries trips by date, route, company and passenger quantity and returns the response body,
     * or null on failure.
     */
    fun Trip(date: String, from: String, to: String, company: String, quantity: Int): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_TRIP)

        val datexml = PropertyInfo()
        datexml.setName("date")
        datexml.setValue(date)
        datexml.setType(String::class.java)

        val fromxml = PropertyInfo()
        fromxml.setName("from")
        fromxml.setValue(from)
        fromxml.setType(String::class.java)

        val toxml = PropertyInfo()
        toxml.setName("to")
        toxml.setValue(to)
        toxml.setType(String::class.java)

        val compxml = PropertyInfo()
        compxml.setName("comp")
        compxml.setValue(company)
        compxml.setType(String::class.java)

        // Quantity is the only non-string property in this request; with implicitTypes false it is
        // written with an integer xsi:type.
        val qtyxml = PropertyInfo()
        qtyxml.setName("qty")
        qtyxml.setValue(quantity)
        qtyxml.setType(Int::class.java)

        // All five properties are configured first and added together here, so this block alone
        // fixes their order: date, from, to, comp, qty.
        request.addProperty(datexml)
        request.addProperty(fromxml)
        request.addProperty(toxml)
        request.addProperty(compxml)
        request.addProperty(qtyxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_TRIP, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Files a member complaint by sending fifteen string properties in parameter order, ending
     * with complainttoemail and logolink. Returns the response body, or null on failure.
     */
    fun MemberComplaint(id: String, name: String, mtel: String, email: String, comp: String, dest: String, destdate: String, desttime: String
                        , transdate: String, transtime: String, boardingcode: String, paymenttype: String, remk: String, complainttoemail: String, logolink: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_COMPLAINT)

        val idxml = PropertyInfo()
        idxml.setName("id")
        idxml.setValue(id)
        idxml.setType(String::class.java)
        request.addProperty(idxml)


        val namexml = PropertyInfo()
        namexml.setName("name")
        namexml.setValue(name)
        namexml.setType(String::class.java)
        request.addProperty(namexml)

        val mtelxml = PropertyInfo()
        mtelxml.setName("mtel")
        mtelxml.setValue(mtel)
        mtelxml.setType(String::class.java)
        request.addProperty(mtelxml)

        val emailxml = PropertyInfo()
        emailxml.setName("email")
        emailxml.setValue(email)
        emailxml.setType(String::class.java)
        request.addProperty(emailxml)

        val compxml = PropertyInfo()
        compxml.setName("comp")
        compxml.setValue(comp)
        compxml.setType(String::class.java)
        request.addProperty(compxml)

        val destxml = PropertyInfo()
        destxml.setName("dest")
        destxml.setValue(dest)
        destxml.setType(String::class.java)
        request.addProperty(destxml)

        val destdatexml = PropertyInfo()
        destdatexml.setName("destdate")
        destdatexml.setValue(destdate)
        destdatexml.setType(String::class.java)
        request.addProperty(destdatexml)

        val desttimexml = PropertyInfo()
        desttimexml.setName("desttime")
        desttimexml.setValue(desttime)
        desttimexml.setType(String::class.java)
        request.addProperty(desttimexml)

        val transdatexml = PropertyInfo()
        transdatexml.setName("transdate")
        transdatexml.setValue(transdate)
        transdatexml.setType(String::class.java)
        request.addProperty(transdatexml)

        val transtimexml = PropertyInfo()
        transtimexml.setName("transtime")
        transtimexml.setValue(transtime)
        transtimexml.setType(String::class.java)
        request.addProperty(transtimexml)

        val boardingcodexml = PropertyInfo()
        boardingcodexml.setName("boardingcode")
        boardingcodexml.setValue(boardingcode)
        boardingcodexml.setType(String::class.java)
        request.addProperty(boardingcodexml)

        val paymentypexml = PropertyInfo()
        paymentypexml.setName("paymenttype")
        paymentypexml.setValue(paymenttype)
        paymentypexml.setType(String::class.java)
        request.addProperty(paymentypexml)

        val remkxml = PropertyInfo()
        remkxml.setName("remk")
        remkxml.setValue(remk)
        remkxml.setType(String::class.java)
        request.addProperty(remkxml)

        val complttoxml = PropertyInfo()
        complttoxml.setName("complainttoemail")
        complttoxml.setValue(complainttoemail)
        complttoxml.setType(String::class.java)
        request.addProperty(complttoxml)

        val logolinkxml = PropertyInfo()
        logolinkxml.setName("logolink")
        logolinkxml.setValue(logolink)
        logolinkxml.setType(String::class.java)
        request.addProperty(logolinkxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_COMPLAINT, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Requests seat data for one trip by sending seven properties, from tripid to timeposi, and
     * returns the response body, or null on failure.
     */
    fun Seat(tripid: String, tripno: String, departdate: String, tripdate: String, from: String, to: String, timeposi: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_SEAT)

        val tripidxml = PropertyInfo()
        tripidxml.setName("tripid")
        tripidxml.setValue(tripid)
        tripidxml.setType(String::class.java)
        request.addProperty(tripidxml)


        val tripnoxml = PropertyInfo()
        tripnoxml.setName("tripno")
        tripnoxml.setValue(tripno)
        tripnoxml.setType(String::class.java)
        request.addProperty(tripnoxml)

        val departdatexml = PropertyInfo()
        departdatexml.setName("departdate")
        departdatexml.setValue(departdate)
        departdatexml.setType(String::class.java)
        request.addProperty(departdatexml)

        val tripdatexml = PropertyInfo()
        tripdatexml.setName("tripdate")
        tripdatexml.setValue(tripdate)
        tripdatexml.setType(String::class.java)
        request.addProperty(tripdatexml)

        val fromxml = PropertyInfo()
        fromxml.setName("from")
        fromxml.setValue(from)
        fromxml.setType(String::class.java)
        request.addProperty(fromxml)

        val toxml = PropertyInfo()
        toxml.setName("to")
        toxml.setValue(to)
        toxml.setType(String::class.java)
        request.addProperty(toxml)

        // The value is the String argument while the declared type is Int, so the type attribute
        // written for this element comes from this setType call, not from the Kotlin type.
        val timeposixml = PropertyInfo()
        timeposixml.setName("timeposi")
        timeposixml.setValue(timeposi)
        timeposixml.setType(Int::class.java)
        request.addProperty(timeposixml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.dotNet = true
        soapEnvelope.implicitTypes = false
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_SEAT, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Confirms a seat booking. It sends trip and fare fields as simple properties, then one detail
     * child per seat that carries the seat and passenger data as attributes, and returns the
     * response body, or null when the call fails. Argument errors in the per-seat loop are raised
     * before the try and reach the caller.
     */
    fun SeatConfirm(id: String, tripid: String, tripdate: String, departdate: String, departtime: String, bustype: String, from: String, to: String
                    , adultprice: Double, adultextra: String, adultdisc: Double, terminalcharge: Double, insurance: Double, onlinecharge: Double
                    , gstrate: Double, ttlonlinecharge: Double, tripcode: Int, pick: String, pick_desn: String, pick_time: String, drop: String, drop_desn: String
                    , credittype: String, totalamount: Double, name: ArrayList<EditText>, ic: ArrayList<EditText>, contact: ArrayList<EditText>
                    , seatidarray: ArrayList<String>, seatdesnarray: ArrayList<String>): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_SEAT_CONFIRM)

        val idxml = PropertyInfo()
        idxml.setName("id")
        idxml.setValue(id)
        idxml.setType(String::class.java)
        request.addProperty(idxml)

        val tripidxml = PropertyInfo()
        tripidxml.setName("tripid")
        tripidxml.setValue(tripid)
        tripidxml.setType(String::class.java)
        request.addProperty(tripidxml)

        val tripdatexml = PropertyInfo()
        tripdatexml.setName("tripdate")
        tripdatexml.setValue(tripdate)
        tripdatexml.setType(String::class.java)
        request.addProperty(tripdatexml)

        // departtime is added before departdate, although the parameters list them the other way
        // round; the wire order follows these calls.
        val departtimexml = PropertyInfo()
        departtimexml.setName("departtime")
        departtimexml.setValue(departtime)
        departtimexml.setType(String::class.java)
        request.addProperty(departtimexml)

        val departdatexml = PropertyInfo()
        departdatexml.setName("departdate")
        departdatexml.setValue(departdate)
        departdatexml.setType(String::class.java)
        request.addProperty(departdatexml)

        val bustypexml = PropertyInfo()
        bustypexml.setName("bustype")
        bustypexml.setValue(bustype)
        bustypexml.setType(String::class.java)
        request.addProperty(bustypexml)

        val fromxml = PropertyInfo()
        fromxml.setName("from")
        fromxml.setValue(from)
        fromxml.setType(String::class.java)
        request.addProperty(fromxml)

        val toxml = PropertyInfo()
        toxml.setName("to")
        toxml.setValue(to)
        toxml.setType(String::class.java)
        request.addProperty(toxml)

        // Money and rate values are typed as Double, so they depend on the double marshalling
        // registered on the envelope further down.
        val adultpricexml = PropertyInfo()
        adultpricexml.setName("adultprice")
        adultpricexml.setValue(adultprice)
        adultpricexml.setType(Double::class.java)
        request.addProperty(adultpricexml)

        // adultextra is always sent empty
        val adultextraxml = PropertyInfo()
        adultextraxml.setName("adultextra")
        adultextraxml.setValue("")
        adultextraxml.setType(String::class.java)
        request.addProperty(adultextraxml)

        val adultdiscxml = PropertyInfo()
        adultdiscxml.setName("adultdisc")
        adultdiscxml.setValue(adultdisc)
        adultdiscxml.setType(Double::class.java)
        request.addProperty(adultdiscxml)

        val terminalchargexml = PropertyInfo()
        terminalchargexml.setName("terminalcharge")
        terminalchargexml.setValue(terminalcharge)
        terminalchargexml.setType(Double::class.java)
        request.addProperty(terminalchargexml)

        val insurancexml = PropertyInfo()
        insurancexml.setName("insurance")
        insurancexml.setValue(insurance)
        insurancexml.setType(Double::class.java)
        request.addProperty(insurancexml)

        val onlinechargexml = PropertyInfo()
        onlinechargexml.setName("onlinecharge")
        onlinechargexml.setValue(onlinecharge)
        onlinechargexml.setType(Double::class.java)
        request.addProperty(onlinechargexml)

        val gstratexml = PropertyInfo()
        gstratexml.setName("gstrate")
        gstratexml.setValue(gstrate)
        gstratexml.setType(Double::class.java)
        request.addProperty(gstratexml)

        val ttlonlinechargexml = PropertyInfo()
        ttlonlinechargexml.setName("ttlonlinecharge")
        ttlonlinechargexml.setValue(ttlonlinecharge)
        ttlonlinechargexml.setType(Double::class.java)
        request.addProperty(ttlonlinechargexml)

        // tripcode is the only Int property in this request.
        val tripcodexml = PropertyInfo()
        tripcodexml.setName("tripcode")
        tripcodexml.setValue(tripcode)
        tripcodexml.setType(Int::class.java)
        request.addProperty(tripcodexml)

        val pickxml = PropertyInfo()
        pickxml.setName("pick")
        pickxml.setValue(pick)
        pickxml.setType(String::class.java)
        request.addProperty(pickxml)

        val pick_desnxml = PropertyInfo()
        pick_desnxml.setName("pick_desn")
        pick_desnxml.setValue(pick_desn)
        pick_desnxml.setType(String::class.java)
        request.addProperty(pick_desnxml)

        val pick_timexml = PropertyInfo()
        pick_timexml.setName("pick_time")
        pick_timexml.setValue(pick_time)
        pick_timexml.setType(String::class.java)
        request.addProperty(pick_timexml)

        val dropxml = PropertyInfo()
        dropxml.setName("drop")
        dropxml.setValue(drop)
        dropxml.setType(String::class.java)
        request.addProperty(dropxml)

        val drop_desnxml = PropertyInfo()
        drop_desnxml.setName("drop_desn")
        drop_desnxml.setValue(drop_desn)
        drop_desnxml.setType(String::class.java)
        request.addProperty(drop_desnxml)

        val credittypexml = PropertyInfo()
        credittypexml.setName("credittype")
        credittypexml.setValue(credittype)
        credittypexml.setType(String::class.java)
        request.addProperty(credittypexml)

        val totalamountxml = PropertyInfo()
        totalamountxml.setName("totalamount")
        totalamountxml.setValue(totalamount)
        totalamountxml.setType(Double::class.java)
        request.addProperty(totalamountxml)


        // one "detail" element per passenger, with the seat and passenger data as attributes
        val seatDetails = SoapObject(WSDL_TARGET_NAME_SPACE, "cust_seat_details")
        // The seat-id list sets the passenger count; seatdesnarray, name, ic and contact must each
        // have at least that many entries or the indexing throws IndexOutOfBoundsException outside
        // the try. An empty list gives the range 0..-1, so cust_seat_details is sent with no
        // children.
        val passengernum = seatidarray.size
        for (i in 0..passengernum - 1) {
            val detail = SoapObject(WSDL_TARGET_NAME_SPACE, "detail")

            // Seat ids arrive as strings and are parsed to Long; a non-numeric id such as "A1"
            // throws NumberFormatException before any request is sent.
            val seatid = seatidarray[i].toLong()
            val seatdesn = seatdesnarray.get(i)

            // Text is read from each EditText at call time, so the fields must still hold the
            // passenger's input when this runs.
            detail.addAttribute("desn", seatdesn)
            detail.addAttribute("seatid", seatid)
            detail.addAttribute("name", name[i].text.toString())
            detail.addAttribute("ic", ic[i].text.toString())
            detail.addAttribute("contact", contact[i].text.toString())
            seatDetails.addSoapObject(detail)
        }
        // The container is added after all simple properties, so it is the last child of the
        // request element.
        request.addSoapObject(seatDetails)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        // Unlike the envelopes above, implicitTypes is true here, so no xsi:type attributes are
        // written for the properties.
        soapEnvelope.implicitTypes = true
        // MarshalDouble is registered on this envelope before dotNet is set; the Double-typed
        // properties above are serialized through this envelope.
        MarshalDouble().register(soapEnvelope)
        soapEnvelope.dotNet = true
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)
        // With debug on, HttpTransportSE keeps the raw request and response text on the transport
        // object.
        androidHttpTransport.debug = true

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_SEAT_CONFIRM, soapEnvelope)
            // The response is read once for logging and again below; if the body is not a
            // SoapObject, the logging still runs and the cast then throws into the catch.
            Log.e("tag", soapEnvelope.response.toString())
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            // Logs the exception text; result stays null and is returned.
            Log.e("tag", e.toString())
        }

        return result
    }

    /**
     * Opens a POST connection to CREDIT_URL without writing a body and returns the connection's
     * URL as a string, or the exception's text on a malformed URL or an I/O failure. Unlike
     * WebcashTrans, it prints no stack trace.
     */
    fun CreditTrans(): String {

        var my_return = ""

        try {
            val obj = URL(CREDIT_URL)

            val con = obj.openConnection() as HttpURLConnection

            // The method is set explicitly to POST, while WebcashTrans leaves it unset.
            con.requestMethod = "POST"
            con.doOutput = true
            con.doInput = true
            con.instanceFollowRedirects= true

            con.connect()

            my_return = con.url.toString()
            con.disconnect()

        } catch (e: MalformedURLException) {
            my_return = e.toString()
        } catch (e: IOException) {
            my_return = e.toString()
        }

        return my_return
    }

    /**
     * Fetches the boarding pass for one transaction by sending id and transaction_no, in that
     * order. It uses the implicit-type, MarshalDouble and debug settings of SeatConfirm and
     * returns the response body, or null on failure.
     */
    fun Boarding(transactionid: String, uname: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_BOARDING_PASS)

        val usernamexml = PropertyInfo()
        usernamexml.setName("id")
        usernamexml.setValue(uname)
        usernamexml.setType(String::class.java)
        request.addProperty(usernamexml)

        val transactionxml = PropertyInfo()
        transactionxml.setName("transaction_no")
        transactionxml.setValue(transactionid)
        transactionxml.setType(String::class.java)
        request.addProperty(transactionxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.implicitTypes = true
        MarshalDouble().register(soapEnvelope)
        soapEnvelope.dotNet = true
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)
        androidHttpTransport.debug = true

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_BOARDING, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }



    /**
     * Same GET-and-read-first-line flow as isMaintenance, against versionCheck; it returns the
     * line on HTTP 200 and null for an invalid URL, another status, an empty body or an I/O error.
     */
    fun Version(): String? {
        try {
            val VersionUrl: URL

            VersionUrl = URL(versionCheck)
            var urlResult:String? = null
            // An invalid URL skips the connection, and the method returns null exactly as it does
            // for a failed request.
            val check: Boolean = URLUtil.isValidUrl(versionCheck)
            if(check)
            {
                val urlConnection = VersionUrl.openConnection() as HttpURLConnection
                // 10-second connect and read limits, matching isMaintenance and versionCode.
                urlConnection.connectTimeout = 10000
                urlConnection.readTimeout = 10000

                urlConnection.requestMethod = "GET"
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val streamReader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                    urlResult = streamReader.readLine() // reading single line since version(e.g Version=1.0) can be in single line
                    streamReader.close()
                }
                urlConnection.disconnect()
            }
            return urlResult
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Same flow as Version, against versioncodeandroid; the returned line is raw text, and any
     * parsing into a number is left to the caller.
     */
    fun versionCode(): String? {
        try {
            val VersionUrl: URL

            VersionUrl = URL(versioncodeandroid)
            var urlResult:String? = null
            val check: Boolean = URLUtil.isValidUrl(versioncodeandroid)
            if(check)
            {
                val urlConnection = VersionUrl.openConnection() as HttpURLConnection
                urlConnection.connectTimeout = 10000
                urlConnection.readTimeout = 10000

                urlConnection.requestMethod = "GET"
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val streamReader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                    urlResult = streamReader.readLine() // the response is a single line
                    streamReader.close()
                }
                urlConnection.disconnect()
            }
            return urlResult
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

    }


    /**
     * Reports a login for uname with a GET on loginLogs. It reads the first line of the reply but
     * returns nothing, and logs malformed-URL and I/O failures instead of throwing them.
     */
    fun LoginLogs(uname: String)
    {
        try
        {

            // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26"; for
            // example "a b&c" is sent as uname=a+b%26c.
            var query = "?uname="+URLEncoder.encode(uname, "UTF-8")
            val url = "$loginLogs$query" // creates a complete url with parameter

            val url1: URL = URL(url)
            // No timeouts are set here, so HttpURLConnection's defaults apply, unlike the
            // 10-second limits in the other GET helpers.
            val urlConnection: HttpURLConnection = url1.openConnection() as HttpURLConnection
            urlConnection.setRequestMethod("GET")
            // getInputStream sends the request; for an error status such as 404 HttpURLConnection
            // throws an IOException here, which the catch logs.
            val streamReader = BufferedReader(InputStreamReader(urlConnection.getInputStream()))
            val urlResult = streamReader.readLine()
            streamReader.close()
            urlConnection.disconnect()

        } catch (e: MalformedURLException) {
            e.printStackTrace()
            Log.e("Logs", e.toString())
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("Logs", e.toString())
        }
    }

    /**
     * Changes a password by sending id, opass and npass, in that order, with the implicit-type
     * envelope settings. Returns the response body, or null on failure.
     */
    fun ChangePass(id: String, oldpass: String, newpass: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_CHANGE_PASS)

        val idxml = PropertyInfo()
        idxml.setName("id")
        idxml.setValue(id)
        idxml.setType(String::class.java)
        request.addProperty(idxml)

        val oldpassxml = PropertyInfo()
        oldpassxml.setName("opass")
        oldpassxml.setValue(oldpass)
        oldpassxml.setType(String::class.java)
        request.addProperty(oldpassxml)

        val newpassxml = PropertyInfo()
        newpassxml.setName("npass")
        newpassxml.setValue(newpass)
        newpassxml.setType(String::class.java)
        request.addProperty(newpassxml)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.implicitTypes = true
        MarshalDouble().register(soapEnvelope)
        soapEnvelope.dotNet = true
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)
        androidHttpTransport.debug = true

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_CHANGE_PASS, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Requests a password-reset mail for an email address. It sends the address plus a fixed
     * resetlink value and returns the response body, or null on failure.
     */
    fun ResetByEmail(email: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_RESET_BY_EMAIL)

        val emailxml = PropertyInfo()
        emailxml.setName("email")
        emailxml.setValue(email)
        emailxml.setType(String::class.java)
        request.addProperty(emailxml)

        // The reset link is a constant, not a parameter, so every reset request from this method
        // carries the same link.
        val resetlinkxml = PropertyInfo()
        resetlinkxml.setName("resetlink")
        resetlinkxml.setValue("https://eticketing.busline.example/ctsonline/account/resetpassword")
        resetlinkxml.setType(String::class.java)
        request.addProperty(resetlinkxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.implicitTypes = true
        MarshalDouble().register(soapEnvelope)
        soapEnvelope.dotNet = true
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)
        androidHttpTransport.debug = true

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_RESET_PASS_BY_EMAIL, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Same as ResetByEmail but identifies the member by id; it sends the same fixed resetlink
     * value and returns the response body or null.
     */
    fun ResetById(id: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_RESET_BY_ID)

        val idxml = PropertyInfo()
        idxml.setName("id")
        idxml.setValue(id)
        idxml.setType(String::class.java)
        request.addProperty(idxml)

        val resetlinkxml = PropertyInfo()
        resetlinkxml.setName("resetlink")
        resetlinkxml.setValue("https://eticketing.busline.example/ctsonline/account/resetpassword")
        resetlinkxml.setType(String::class.java)
        request.addProperty(resetlinkxml)


        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.implicitTypes = true
        MarshalDouble().register(soapEnvelope)
        soapEnvelope.dotNet = true
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)
        androidHttpTransport.debug = true

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_RESET_PASS_BY_ID, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Queries the separate bus-location service for one plate number and returns the response
     * body, or null on failure. It is the only method that uses the BUS_LOC_ fields for namespace,
     * address and action.
     */
    fun BusLocation(plateno: String): SoapObject? {

        var result: SoapObject? = null

        val request = SoapObject(BUS_LOC_NAME_SPACE, OPERATION_BUS_LOC)
        // The request nests three levels, QueryBusPosi containing BusNoRequestL containing d, all
        // in BUS_LOC_NAME_SPACE.
        val BusNoRequest = SoapObject(BUS_LOC_NAME_SPACE, "BusNoRequestL")

        val d = SoapObject(BUS_LOC_NAME_SPACE, "d")
        // The plate number travels as the busn attribute of d rather than as a child element, as
        // the seat data does in SeatConfirm.
        d.addAttribute("busn", plateno)
        BusNoRequest.addSoapObject(d)

        request.addSoapObject(BusNoRequest)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.implicitTypes = true
        MarshalDouble().register(soapEnvelope)
        soapEnvelope.dotNet = true
        soapEnvelope.setOutputSoapObject(request)

        // Posts to BUS_LOC_SOAP_ADDRESS, so this call reaches a different server from every other
        // SOAP method here.
        val androidHttpTransport = HttpTransportSE(BUS_LOC_SOAP_ADDRESS)
        androidHttpTransport.debug = true

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(ACTION_BUS_LOC, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

    /**
     * Calls the maintenance-check operation on the main SOAP service and returns the response
     * body, or null when the call fails or the reply is not a SoapObject.
     */
    fun ctsmaintenancecheck(): SoapObject? {

        var result: SoapObject? = null

        // The request element carries no properties; the operation name alone identifies the call.
        val request = SoapObject(WSDL_TARGET_NAME_SPACE, OPERATION_MAINTENANCE_CHECK)

        val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        soapEnvelope.implicitTypes = true
        soapEnvelope.dotNet = true
        soapEnvelope.setOutputSoapObject(request)

        val androidHttpTransport = HttpTransportSE(SOAP_ADDRESS)
        androidHttpTransport.debug = true

        try {
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
            androidHttpTransport.call(SOAP_ACTION_MAINTENANCE_CHECK, soapEnvelope)
            val response = soapEnvelope.response
            result = response as SoapObject

        } catch (e: Exception) {
            result = null
        }

        return result
    }

}
