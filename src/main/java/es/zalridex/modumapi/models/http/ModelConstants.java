/*
 * Shared settings and error codes for the API classes. UV and CRYPT_KEY are mutable statics that
 * are set at runtime through setUV and setCryptKey. All other members are final constants. The
 * error strings are codes, not messages; ModumClient, for example, stores NO_RESPONSE_FROM_SERVER
 * in Request.lastErrorCode.
 */
package es.zalridex.modumapi.models.http;

public class ModelConstants {

	/**
	 * Read by the UserEntity constructor and sent as the x-ubk-uv header on encrypted POSTs, so it
	 * must be set before either runs.
	 */
	public static String UV = "";
	public static String CRYPT_KEY = "";
	public static final String ANDROID_PHONE_TYPE = "adr";
	/**
	 * Values for ModumClient's policy field. Master-slave tries endpoints in list order; balance
	 * draws at random among those not yet used.
	 */
	public static final int MASTER_SLAVE_POLICY = 0;
	public static final int BALANCE_POLICY = 1;
	public static final String NO_ERROR_STRING = "NO_ERROR";
	public static final String UNKNOWN_ERROR_STRING = "E_UNKNOWN";
	public static final String RANGE_ERROR_STRING = "E_RANGE";
	public static final String MISSING_ERROR_STRING = "E_MISSING";
	public static final String TYPE_ERROR_STRING = "E_TYPE";
	public static final String DUP_ERROR_STRING = "E_DUP";
	public static final String NO_MATCH_ERROR_STRING = "E_NO_MATCH";
	public static final String REFUSED_OP_ERROR_STRING = "E_REFUSED";
	public static final String FORMAT_ERROR_STRING = "E_FORMAT";
	public static final String TIMEOUT_ERROR_STRING = "E_TIMEOUT";
	public static final String USER_NOT_FOUND_STRING = "E_NO_USER";
	public static final String WRONG_PASS_STRING = "E_PASS";
	public static final String NO_INTERNET_CONN_STRING = "E_NO_INTERNET";
	public static final String DEVICE_ERROR_STRING = "E_DEV";
	public static final String PERMISSION_ERROR_STRING = "E_PERMISSION";
	public static final String DB_ERROR_STRING = "E_DB";
	public static final String NO_RESPONSE_FROM_SERVER = "NO_RESPONSE_FROM_SERVER";

	/**
	 * ModumClient compares these with equals, which is case-sensitive. Any other method string
	 * makes its dispatchers return null.
	 */
	public static final String httpPostMethod = "POST";
	public static final String httpGetMethod = "GET";
	
	public static final String DEBUG_TAG = "api_modum_android";
	public static final boolean DEBUG_MODE = false;

	/**
	 * Establece el valor de la constante UV
	 * @param uv
	 */
	public static void setUV(String uv) {

		UV = uv;
	}

	/**
	 * Establece el valor de la constante CRYPT_KEY
	 * @param crypt_key
	 */
	public static void setCryptKey(String crypt_key) {

		CRYPT_KEY = crypt_key;
	}
}
