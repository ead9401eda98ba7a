/*
 * Sends JSON bodies, either plain or encrypted with Generator, through ModumClient and turns each
 * response body into a JSONObject, JSONArray, decrypted String or null. Each public entry point
 * builds the request entity and hands it to one of four private parsers. The parsers first reset,
 * then set, the static lastErrorCode and lastErrorMsg. All calls share these fields, so a caller
 * that gets null must read them before the next request overwrites them.
 */
package es.zalridex.modumapi.models.http;

import es.zalridex.modumapi.models.crypt.Generator;
import es.zalridex.modumapi.models.helpers.StreamsHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	/**
	 * Holds the outcome of the latest parse. A parser resets it to NO_ERROR on entry, so null
	 * together with NO_ERROR means the call got no response, no entity or a body that is not JSON.
	 */
	public static String lastErrorCode = "NO_ERROR";
	/**
	 * Stays null until the first parser runs, which sets it to the empty string.
	 */
	public static String lastErrorMsg;

	/**
	 * Keys of the error object a server may return, for example {"ec":"E_DB","et":"..."}.
	 */
	private static final String ERROR_CODE_KEY="ec";
	private static final String ERROR_MSG_KEY="et";
	private static final String NO_INTERNET_ERROR_MSG ="No Internet connection";
	private static final String UNKNOWN_ERROR_MSG ="Unknown error";

	private static final String NO_USER_MSG = "User not found";
	private static final String WRONG_PASS_MSG = "Wrong password";

	private static final String TAG = Request.class.getName();




	/**
	 * Serializes pData as UTF-8 JSON and hands it to parseResponse. Any exception while building
	 * the entity, such as a null pData, yields null with E_UNKNOWN, as do runtime exceptions that
	 * escape the parser.
	 */
	public static Object postRequest(String httpUrl, JSONObject pData) {
		try {
			StringEntity tSE = new StringEntity(pData.toString(), "UTF-8");
			tSE.setContentType(new BasicHeader("Content-Type","application/json"));
			tSE.setContentEncoding("UTF-8");
			return parseResponse("POST",httpUrl, tSE);
		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			return null;
		}
	}

    /**
     * Encodes the body bytes with the given charset, while the Content-Encoding header still reads
     * UTF-8. An unknown charset name makes the StringEntity constructor throw, which ends as null
     * with E_UNKNOWN.
     */
    public static Object postRequest(String httpUrl, JSONObject pData, String charset) {
        try {
            StringEntity tSE = new StringEntity(pData.toString(), charset);
            tSE.setContentType(new BasicHeader("Content-Type","application/json"));
            tSE.setContentEncoding("UTF-8");
            return parseResponse("POST",httpUrl, tSE);
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            return null;
        }
    }

	/**
	 * Same body as postRequest, but parseResponseUsr maps HTTP 404 and 403 to user and password
	 * errors instead of reading the body.
	 */
	public static Object postRequestUsr(String httpUrl, JSONObject pData) {
		try {
			StringEntity tSE = new StringEntity(pData.toString(), "UTF-8");
			tSE.setContentType(new BasicHeader("Content-Type","application/json"));
			tSE.setContentEncoding("UTF-8");
			return parseResponseUsr("POST",httpUrl, tSE);
		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			return null;
		}
	}

    /**
     * Charset variant of postRequestUsr, with the same header and failure rules as the charset
     * variant of postRequest.
     */
    public static Object postRequestUsr(String httpUrl, JSONObject pData, String charset) {
        try {
            StringEntity tSE = new StringEntity(pData.toString(), charset);
            tSE.setContentType(new BasicHeader("Content-Type","application/json"));
            tSE.setContentEncoding("UTF-8");
            return parseResponseUsr("POST",httpUrl, tSE);
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            return null;
        }
    }

	/**
	 * Encrypts the JSON text with a fresh Generator and sends the raw bytes through
	 * ModumClient.executeRequestCrypt. The same Generator instance later decrypts the reply.
	 */
	public static Object postRequestCrypt(String httpUrl, JSONObject pData) {
		try {
			Generator tGenerator = new Generator();
			byte[] tData = tGenerator.getEncryptedData(pData.toString());

			Object response = parseResponseCrypt("POST",httpUrl, new ByteArrayEntity(tData));
			// parseResponseCrypt returns a byte array only when the body was neither a JSON object
			// nor an array. Those bytes are read as UTF-8 text, decrypted, and the result is
			// decoded as UTF-8 again. JSON results and null pass through unchanged.
			if (response != null && response.getClass().equals(byte[].class)) {
				return new String(tGenerator.getDecryptedData(new String((byte[]) response,"UTF-8")),"UTF-8");
			} else return response;

		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			return null;
		}
	}
	/**
	 * Encrypted counterpart of postRequestUsr, which adds the 404 and 403 mapping to the decrypt
	 * path of postRequestCrypt.
	 */
	public static Object postRequestUsrCrypt(String httpUrl, JSONObject pData) {
		try {
			Generator tGenerator = new Generator();
			byte[] tData = tGenerator.getEncryptedData(pData.toString());

			Object response = parseResponseUsrCrypt("POST",httpUrl, new ByteArrayEntity(tData));
			if (response != null && response.getClass().equals(byte[].class)) {
				return new String(tGenerator.getDecryptedData(new String((byte[]) response,"UTF-8")),"UTF-8");
			} else return response;

		} catch (Exception e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			return null;
		}
	}

	/**
	 * Sends no body. This method has no catch of its own, because parseResponse handles its
	 * checked exceptions and reports through the error fields.
	 */
	public static Object getRequest(String httpUrl) {
		return parseResponse("GET", httpUrl, null);
	}

	
	/**
	 * Runs the request and classifies the body by its first characters. A null response or entity
	 * returns null early, and the error code stays at the NO_ERROR that was just set.
	 */
	private static Object parseResponse(String method, String url, AbstractHttpEntity data) {
		InputStream          tIS    = null;
		Object                  tResult = null;
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";
		try {
			HttpResponse tResp = ModumClient.executeRequest(method, url, data);
			if (tResp == null) return null;
			HttpEntity tEntHttp = tResp.getEntity();
			Integer tCodeHttp = tResp.getStatusLine().getStatusCode();
			if (tEntHttp == null) return null;	
			tIS  = tEntHttp.getContent();
            String responseBody =  StreamsHelper.streamToString(tIS);
            // Accepts an object body that starts with "{" directly or after exactly six newlines.
            // Any other body, such as "OK", leaves the result null with NO_ERROR.
            if (responseBody.startsWith("{") || responseBody.startsWith("\n\n\n\n\n\n{")){
                tResult = new JSONObject(responseBody);
                // When the object carries an error code, parseError sets both fields and the
                // caller gets null instead of the object.
                if (parseError((JSONObject)tResult)) {
                    lastErrorMsg = ((JSONObject)tResult).optString(ERROR_MSG_KEY);
                    tResult = null;
                }
            }else if (responseBody.startsWith("[")){
                tResult = new JSONArray(responseBody);
            }
		}catch (ClientProtocolException e) {
			
			// ClientProtocolException extends IOException, so Java requires this catch to come
			// before the IOException one. Protocol errors are therefore reported as E_UNKNOWN,
			// never as E_NO_INTERNET.
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			
		} catch (IOException e) {
			
			// Sorts I/O failures by the exception's package name. Because the match uses contains,
			// classes from org.apache.http.conn, its subpackages or java.net count as no
			// connection, and all others count as unknown.
			if (e.getClass().getPackage().getName().contains("org.apache.http.conn")
                    || e.getClass().getPackage().getName().contains("java.net")
                    ) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else{
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		} finally{
			// A failure while closing the stream is ignored, because tResult is already settled by
			// this point.
			if (tIS != null) {
				try {
					tIS.close();
				}catch (IOException e){
					
				}
			}
		}
		
		return tResult;
	}

	/**
	 * Checks the status before the body. On 404 or 403 the body is never read, and null is
	 * returned with E_NO_USER or E_PASS. Unlike parseResponse, this method has no null check on
	 * the response, and it accepts an object body only when it starts with "{".
	 */
	private static Object parseResponseUsr(String method, String url, AbstractHttpEntity data) {
		InputStream          tIS    = null;
		Object                  tResult = null;
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";
		try {
			HttpResponse tResp = ModumClient.executeRequest(method, url, data);
			HttpEntity tEntHttp = tResp.getEntity();
			Integer tCodeHttp = tResp.getStatusLine().getStatusCode();
			// A 404 takes priority even if an entity exists. For example, a 404 that carries
			// {"ec":"E_DB"} still reports E_NO_USER.
			if (tCodeHttp == 404) {
				lastErrorCode = "E_NO_USER";
				lastErrorMsg = NO_USER_MSG;
			} else if (tCodeHttp == 403) {
				lastErrorCode = "E_PASS";
				lastErrorMsg = WRONG_PASS_MSG;
			} else if (tEntHttp != null) {
				tIS  = tEntHttp.getContent();
	            String responseBody =  StreamsHelper.streamToString(tIS);
	            if (responseBody.startsWith("{")){
	                tResult = new JSONObject(responseBody);
	                if (parseError((JSONObject)tResult)) {
	                    lastErrorMsg = ((JSONObject)tResult).optString(ERROR_MSG_KEY);
	                    tResult = null;
	                }
	            }else if (responseBody.startsWith("[")){
	                tResult = new JSONArray(responseBody);
	            }
			}
		}catch (ClientProtocolException e) {
			
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			
		} catch (IOException e) {
			
			if (e.getClass().getPackage().getName().contains("org.apache.http.conn")
                    || e.getClass().getPackage().getName().contains("java.net")
                    ) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else{
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		} finally{
			if (tIS != null) {
				try {
					tIS.close();
				}catch (IOException e){
					
				}
			}
		}
		
		return tResult;
	}

	
	/**
	 * Mirrors parseResponse but sends through executeRequestCrypt and keeps non-JSON bodies, which
	 * are treated as encrypted payloads.
	 */
	private static Object parseResponseCrypt(String method, String url, AbstractHttpEntity data) {
		InputStream          tIS    = null;
		Object                  tResult = null;
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";
		try {
			HttpResponse tResp = ModumClient.executeRequestCrypt(method, url, data);
			if (tResp == null) return null;
			HttpEntity tEntHttp = tResp.getEntity();
			Integer tCodeHttp = tResp.getStatusLine().getStatusCode();
			if (tEntHttp == null) return null;	
			tIS  = tEntHttp.getContent();
            String responseBody =  StreamsHelper.streamToString(tIS);
            if (responseBody.startsWith("{") || responseBody.startsWith("\n\n\n\n\n\n{")){
                tResult = new JSONObject(responseBody);
                if (parseError((JSONObject)tResult)) {
                    lastErrorMsg = ((JSONObject)tResult).optString(ERROR_MSG_KEY);
                    tResult = null;
                }
            }else if (responseBody.startsWith("[")){
                tResult = new JSONArray(responseBody);
            }else{
                // getBytes() uses the platform default charset, and postRequestCrypt decodes these
                // bytes as UTF-8 before decrypting them.
                tResult = responseBody.getBytes();
            }

		}catch (ClientProtocolException e) {
			
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			
		} catch (IOException e) {
			
			if (e.getClass().getPackage().getName().contains("org.apache.http.conn")
                    || e.getClass().getPackage().getName().contains("java.net")
                    ) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else{
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		} finally{
			if (tIS != null) {
				try {
					tIS.close();
				}catch (IOException e){
					
				}
			}
		}
		
		return tResult;
	}
	/**
	 * Combines the status mapping of parseResponseUsr with the byte fallback of
	 * parseResponseCrypt. A null response is skipped inside the if, so it yields null with
	 * NO_ERROR.
	 */
	private static Object parseResponseUsrCrypt(String method, String url, AbstractHttpEntity data) {
		InputStream          tIS    = null;
		Object                  tResult = null;
		lastErrorCode = "NO_ERROR";
		lastErrorMsg = "";
		try {
			HttpResponse tResp = ModumClient.executeRequestCrypt(method, url, data);
			if (tResp != null) {
				HttpEntity tEntHttp = tResp.getEntity();
				Integer tCodeHttp = tResp.getStatusLine().getStatusCode();
				if (tCodeHttp == 404) {
					lastErrorCode = "E_NO_USER";
					lastErrorMsg = NO_USER_MSG;
				} else if (tCodeHttp == 403) {
					lastErrorCode = "E_PASS";
					lastErrorMsg = WRONG_PASS_MSG;
				} else if (tEntHttp != null) {
					tIS  = tEntHttp.getContent();
		            String responseBody =  StreamsHelper.streamToString(tIS);
		            if (responseBody.startsWith("{") || responseBody.startsWith("\n\n\n\n\n\n{")){
		                tResult = new JSONObject(responseBody);
		                if (parseError((JSONObject)tResult)) {
		                    lastErrorMsg = ((JSONObject)tResult).optString(ERROR_MSG_KEY);
		                    tResult = null;
		                }
		            }else if (responseBody.startsWith("[")){
		                tResult = new JSONArray(responseBody);
		            }else{
		                tResult = responseBody.getBytes();
		            }
				}
			}
		}catch (ClientProtocolException e) {
			
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
			
		} catch (IOException e) {
			
			if (e.getClass().getPackage().getName().contains("org.apache.http.conn")
                    || e.getClass().getPackage().getName().contains("java.net")
                    ) {
				lastErrorCode = "E_NO_INTERNET";
				lastErrorMsg = NO_INTERNET_ERROR_MSG;
			} else{
				lastErrorCode = "E_UNKNOWN";
				lastErrorMsg = UNKNOWN_ERROR_MSG;
			}
			
		} catch (JSONException e) {
			lastErrorCode = "E_UNKNOWN";
			lastErrorMsg = UNKNOWN_ERROR_MSG;
		} finally{
			if (tIS != null) {
				try {
					tIS.close();
				}catch (IOException e){
					
				}
			}
		}
		
		return tResult;
	}

    /**
     * Returns false and leaves both fields untouched when "ec" is absent or empty, since optString
     * gives "" for a missing key. Otherwise it always returns true after setting both fields. The
     * code comes first from the first marker found inside the "et" message, checked in the listed
     * order, then from an exact match on "ec", and falls back to E_UNKNOWN.
     */
    private static final boolean parseError(JSONObject jsonObject) {
        String codeString = jsonObject.optString(ERROR_CODE_KEY);
        if (!codeString.equals("")) {
            String errorMsg = jsonObject.optString(ERROR_MSG_KEY);
            // The message markers win over "ec" and are matched as substrings. For example,
            // {"ec":"E_RANGE","et":"E_TYPE and E_DB"} gives E_DB, because E_DB is tested first.
            if(errorMsg.contains("E_DB")){
                lastErrorCode = "E_DB";
            }
            else if(errorMsg.contains("E_MISSING")){
                lastErrorCode = "E_MISSING";
            }
            else if(errorMsg.contains("E_NO_MATCH")){
                lastErrorCode = "E_NO_MATCH";
            }
            else if(errorMsg.contains("E_TYPE")){
                lastErrorCode = "E_TYPE";
            }
            else if(errorMsg.contains("E_FORMAT")){
                lastErrorCode = "E_FORMAT";
            }
            else if(errorMsg.contains("E_TIMEOUT")){
                lastErrorCode = "E_TIMEOUT";
            }
            else if(errorMsg.contains("E_PERMISSION")){
                lastErrorCode = "E_PERMISSION";
            }
            else if(errorMsg.contains("E_RANGE")){
                lastErrorCode = "E_RANGE";
            }
            else if(errorMsg.contains("E_REFUSED")){
                lastErrorCode = "E_REFUSED";
            }
            else if(errorMsg.contains("E_DEV")){
                lastErrorCode = "E_DEV";
            }
            else if(codeString.equals("E_DB")){
                lastErrorCode = "E_DB";
            }
            else if(codeString.equals("E_MISSING")){
                lastErrorCode = "E_MISSING";
            }
            else if(codeString.equals("E_NO_MATCH")){
                lastErrorCode = "E_NO_MATCH";
            }
            else if(codeString.equals("E_TYPE")){
                lastErrorCode = "E_TYPE";
            }
            else if(codeString.equals("E_FORMAT")){
                lastErrorCode = "E_FORMAT";
            }
            else if(codeString.equals("E_TIMEOUT")){
                lastErrorCode = "E_TIMEOUT";
            }
            else if(codeString.equals("E_PERMISSION")){
                lastErrorCode = "E_PERMISSION";
            }
            else if(codeString.equals("E_RANGE")){
                lastErrorCode = "E_RANGE";
            }
            else if(codeString.equals("E_REFUSED")){
                lastErrorCode = "E_REFUSED";
            }
            else if(codeString.equals("E_DEV")){
                lastErrorCode = "E_DEV";
            }
            else{
                // Reached when "ec" is non-empty but unrecognized and the message has no marker.
                // For example, {"ec":"42"} gives E_UNKNOWN with an empty message.
                lastErrorCode = "E_UNKNOWN";
            }
            // Takes the server's text even when it is empty, which replaces the "" set at parser
            // entry.
            lastErrorMsg = errorMsg;
            return true;
        }
        else return false;
    }
}
