package pelrerex.tbsbts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pelrerex.tbsbts";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "3.2.18";
  public static final String CREDIT_KEY = "YOUR_CREDIT_KEY";
  public static final String CREDIT_MERC_ID = "YOUR_CREDIT_MERCHANT_ID";
  public static final String CREDIT_RETURN = "http://mobile.busterminal.example:90/webcash/creditProd";
  public static final String CREDIT_URL = "https://mbbmgatebeta.maybank.com/landing";
  public static final String IPAY_MCODE = "YOUR_IPAY_MERCHANT_CODE";
  public static final String IPAY_MKEY = "YOUR_IPAY_MERCHANT_KEY";
  public static final String IPAY_WEB_API = "http://mobile.busterminal.example:90/webcash/flutterIpayProd/";
  public static final String IPAY_WEB_BACKEND = "http://mobile.busterminal.example:90/webcash/flutterreturnprod";
  public static final String IPAY_WEB_RESPONSE = "http://mobile.busterminal.example:90/webcash/flutterresponseprod";
  public static final String SOAP_ADDRESS = "http://cts.busterminal.example/ws_online/service.asmx";
}
