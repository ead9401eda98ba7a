/*
 * Sends HTTP requests through RegiusClient and turns each reply into a JSONObject, a JSONArray, a
 * decrypted String or null, recording why a call failed in two public static fields. The public
 * post and get methods build the request body, optionally encrypting it with Generator, and hand
 * it to one of four private parse methods. Those methods execute the request, read the body as
 * text, pick a result type from its first character and let parseError map server error replies.
 * Each parse method first resets lastErrorCode to NO_ERROR and lastErrorMsg to empty, so callers
 * must read the two fields right after the call they describe. The fields are static and
 * unsynchronised, so concurrent calls share and overwrite them.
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

public class RequestRegius {
    private static final String NO_INTERNET_ERROR_MSG = "No Internet connection";
    /**
     * Keys read from a server JSON reply: a non-empty value under the code key marks the reply as
     * an error, and the message key supplies the text stored in lastErrorMsg.
     */
    private static final String ERROR_CODE_KEY = "ec";
    private static final String ERROR_MSG_KEY = "et";
    private static final String UNKNOWN_ERROR_MSG = "Unknown error";
    /**
     * Last failure classification, set by the parse methods and parseError: NO_ERROR, E_UNKNOWN,
     * E_NO_INTERNET, E_NO_USER, E_PASS, or one of the codes parseError keeps.
     */
    public static String lastErrorCode = "NO_ERROR";
    /**
     * Text paired with lastErrorCode; null until the first parse method runs, then reset to empty
     * at the start of every parse.
     */
    public static String lastErrorMsg;
    private static final String NO_USER_MSG = "User not found";
    private static final String WRONG_PASS_MSG = "Wrong password";



    private static final String TAG = Request.class.getCanonicalName();

    /**
     * Sends jsonData as a JSON body encoded as UTF-8. Any exception while
     * building the request becomes E_UNKNOWN with a null result.
     */
    public static Object postRequest(String url, JSONObject jsonData) {
        Object response;

        try {
            StringEntity entity = new StringEntity(jsonData.toString(), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            response = RequestRegius.parseResponse("POST", url, entity);
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            response = null;
        }

        return response;
    }
    /**
     * Same as the two-argument form except the JSON text is encoded with the caller's charset
     * while the Content-Encoding header still says UTF-8; an unknown charset name makes the
     * StringEntity constructor throw, giving E_UNKNOWN and null.
     */
    public static Object postRequest(String url, JSONObject jsonData, String encoding) {
        Object response;

        try {
            StringEntity entity = new StringEntity(jsonData.toString(), encoding);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            entity.setContentEncoding("UTF-8");

            response = RequestRegius.parseResponse("POST", url, entity);
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            response = null;
        }

        return response;
    }
    /**
     * Routes through parseResponseUsr, which turns a 404 reply into E_NO_USER and a 403 into
     * E_PASS, both with a null result.
     */
    public static Object postRequestUsr(String url, JSONObject jsonData) {
        Object response;

        try {
            StringEntity entity = new StringEntity(jsonData.toString(), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            entity.setContentEncoding("UTF-8");

            response = RequestRegius.parseResponseUsr("POST", url, entity);
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            response = null;
        }

        return response;
    }
    /**
     * Charset-taking form of postRequestUsr, with the same header handling as the three-argument
     * postRequest.
     */
    public static Object postRequestUsr(String url, JSONObject jsonData, String encoding) {
        Object response;

        try {
            StringEntity entity = new StringEntity(jsonData.toString(), encoding);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            entity.setContentEncoding("UTF-8");

            response = RequestRegius.parseResponseUsr("POST", url, entity);
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            response = null;
        }

        return response;
    }


    /**
     * Encrypts the JSON text with a fresh Generator, posts the raw bytes through
     * executeRequestCrypt, and decrypts a non-JSON reply back into a String.
     */
    public static Object postRequestCrypt(String url, JSONObject jsonData) {
        Object response;

        try {
            Generator generator = new Generator();

            String data = jsonData.toString();

            byte [] encryptedData = generator.getEncryptedData(data);

            // No content type is set on the encrypted body, unlike the plain JSON posts.
            ByteArrayEntity entity = new ByteArrayEntity(encryptedData);

            response = RequestRegius.parseResponseCrypt("POST", url, entity);

            // parseResponseCrypt returns a byte[] only when the body was neither an object nor an
            // array, so only that case is decrypted; parsed objects and arrays come back
            // unchanged, and error objects have already become null.
            if (response != null && response.getClass().equals(byte [].class)) {
                // The bytes came from String.getBytes with the platform charset and are rebuilt
                // here as UTF-8 text before decryption; the decrypted bytes are then decoded as
                // UTF-8 into the returned String.
                byte [] decryptedData = generator.getDecryptedData(new String((byte []) response, "UTF-8"));

                response = new String(decryptedData, "UTF-8");
            }
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            response = null;
        }

        return response;
    }
    /**
     * Encrypted counterpart of postRequestUsr: the same encrypt and decrypt steps as
     * postRequestCrypt, with the 404 and 403 handling of parseResponseUsrCrypt.
     */
    public static Object postRequestUsrCrypt(String url, JSONObject jsonData) {
        Object response;

        try {
            Generator generator = new Generator();

            String data = jsonData.toString();

            byte [] encryptedData = generator.getEncryptedData(data);

            ByteArrayEntity entity = new ByteArrayEntity(encryptedData);

            response = RequestRegius.parseResponseUsrCrypt("POST", url, entity);

            if (response != null && response.getClass().equals(byte [].class)) {
                byte [] decryptedData = generator.getDecryptedData(new String((byte []) response, "UTF-8"));

                response = new String(decryptedData, "UTF-8");
            }
        } catch (Exception e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
            response = null;
        }

        return response;
    }
    /**
     * GET with no body and no catch of its own, so only the exceptions parseResponse handles
     * become error codes; any other exception reaches the caller.
     */
    public static Object getRequest(String url) {
        return RequestRegius.parseResponse("GET", url, null);
    }

    /// Parser

    private static Object parseResponse(String method, String url, AbstractHttpEntity entity) {
        // Executes the request and classifies the reply by its first character: "{" gives a
        // JSONObject, "[" a JSONArray, anything else or no body gives null. For example, the body
        // {"ec":"E_TYPE","et":"bad id"} is parsed, flagged by parseError, and replaced by null
        // with lastErrorCode E_TYPE and lastErrorMsg "bad id".
        Object result = null; // JSONObject, JSONArray o null.
        InputStream stream = null;

        try {
            HttpResponse response;

            // Reset before the call so a successful request does not report the previous call's
            // failure.
            lastErrorCode = "NO_ERROR";
            lastErrorMsg = "";

            response = RegiusClient.executeRequest(method, url, entity);

            // A null response from the client ends the call with a null result and no body
            // handling.
            if (response == null) {
                return null;
            }

            HttpEntity responseEntity = response.getEntity();
            Integer statusCode = response.getStatusLine().getStatusCode();


            if (responseEntity != null) {

                stream = responseEntity.getContent();

                String responseString = StreamsHelper.streamToString(stream);

                // The second prefix accepts an object preceded by exactly six newline characters;
                // seven newlines or other leading whitespace fall through to the null branch.
                if (responseString.startsWith("{") || responseString.startsWith("\n\n\n\n\n\n{")) {
                    result = new JSONObject(responseString);

                    // parseError has already stored the code and message; the message is read
                    // again here and the parsed object is dropped so callers see null.
                    if(parseError((JSONObject)result)){
                        lastErrorMsg = ((JSONObject) result).optString(ERROR_MSG_KEY);

                        result = null;
                    }
                } else if (responseString.startsWith("[")) {
                    result = new JSONArray(responseString);
                } else {
                    result = null;
                }
            }

        }
        catch (ClientProtocolException e) {
            // This clause must stay ahead of the IOException one, since ClientProtocolException is
            // its subclass and a subclass caught after its superclass does not compile.
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } catch (IOException e) {
            // Classifies by the exception class's package: java.net.UnknownHostException or a
            // connection exception from org.apache.http.conn or its subpackages gives
            // E_NO_INTERNET, while a plain java.io.IOException gives E_UNKNOWN.
            if (e.getClass().getPackage().getName().contains("org.apache.http.conn") || e.getClass().getPackage().getName().contains("java.net")){
                lastErrorCode = "E_NO_INTERNET";
                lastErrorMsg = NO_INTERNET_ERROR_MSG;
            } else {
             lastErrorCode = "E_UNKNOWN";
             lastErrorMsg = UNKNOWN_ERROR_MSG;
            }
        } catch (JSONException e) {
            // Malformed JSON after a matching first character, such as "{abc", lands here and the
            // method returns null.
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } finally {
            // Once opened, the stream is closed on every path; a close failure is ignored so it
            // cannot replace the result or the error code.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return result;
    }

    /**
     * Like parseResponse, but checks the status before reading the body: a 404 sets E_NO_USER and
     * a 403 sets E_PASS, leaving the result null even when the body holds JSON, while any other
     * status is parsed as usual.
     */
    private static Object parseResponseUsr(String method, String url, AbstractHttpEntity entity) {
        Object result = null; // JSONObject, JSONArray o null.
        InputStream stream = null;

        try {
            HttpResponse response;

            lastErrorCode = "NO_ERROR";
            lastErrorMsg = "";

            response = RegiusClient.executeRequest(method, url, entity);
            HttpEntity responseEntity = response.getEntity();
            Integer statusCode = response.getStatusLine().getStatusCode();

            if(statusCode == 404){
                lastErrorCode = "E_NO_USER";
                lastErrorMsg = NO_USER_MSG;
            } else if(statusCode == 403){
                lastErrorCode = "E_PASS";
                lastErrorMsg = WRONG_PASS_MSG;
            } else {

                if (responseEntity != null) {

                    stream = responseEntity.getContent();

                    String responseString = StreamsHelper.streamToString(stream);

                    // Only a body starting directly with "{" counts as an object here; the
                    // six-newline prefix the other parse methods accept falls to the null branch.
                    if (responseString.startsWith("{")) {
                        result = new JSONObject(responseString);

                        if(parseError((JSONObject)result)){
                            lastErrorMsg = ((JSONObject) result).optString(ERROR_MSG_KEY);

                            result = null;
                        }
                    } else if (responseString.startsWith("[")) {
                        result = new JSONArray(responseString);
                    } else {
                        result = null;
                    }
                }
            }
        }
        catch (ClientProtocolException e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } catch (IOException e) {
            // Same package-based split into E_NO_INTERNET and E_UNKNOWN as in parseResponse.
            if (e.getClass().getPackage().getName().contains("org.apache.http.conn") || e.getClass().getPackage().getName().contains("java.net")){
                lastErrorCode = "E_NO_INTERNET";
                lastErrorMsg = NO_INTERNET_ERROR_MSG;
            } else {
                lastErrorCode = "E_UNKNOWN";
                lastErrorMsg = UNKNOWN_ERROR_MSG;
            }
        } catch (JSONException e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return result;
    }

    /**
     * Like parseResponse but sends through executeRequestCrypt and, where parseResponse would
     * return null, hands back the body bytes for the caller to decrypt; an empty body therefore
     * gives an empty array, not null.
     */
    private static Object parseResponseCrypt(String method, String url, AbstractHttpEntity entity) {
        Object result = null; // JSONObject, JSONArray, byte[] cifrado o null.
        InputStream stream = null;

        try {
            HttpResponse response;

            lastErrorCode = "NO_ERROR";
            lastErrorMsg = "";

            response = RegiusClient.executeRequestCrypt(method, url, entity);

            if (response == null) {
                return null;
            }

            HttpEntity responseEntity = response.getEntity();
            Integer statusCode = response.getStatusLine().getStatusCode();
            if (responseEntity != null) {

                stream = responseEntity.getContent();

                String responseString = StreamsHelper.streamToString(stream);

                if (responseString.startsWith("{") || responseString.startsWith("\n\n\n\n\n\n{")) {
                    result = new JSONObject(responseString);

                    if(parseError((JSONObject)result)){
                        lastErrorMsg = ((JSONObject) result).optString(ERROR_MSG_KEY);

                        result = null;
                    }
                } else if (responseString.startsWith("[")) {
                    result = new JSONArray(responseString);
                } else {
                    // getBytes uses the platform default charset while postRequestCrypt decodes
                    // these bytes as UTF-8, so the two agree only where both charsets encode the
                    // body the same way.
                    result = responseString.getBytes();
                }
            }
        }
        catch (ClientProtocolException e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } catch (IOException e) {
            if (e.getClass().getPackage().getName().contains("org.apache.http.conn") || e.getClass().getPackage().getName().contains("java.net")){
                lastErrorCode = "E_NO_INTERNET";
                lastErrorMsg = NO_INTERNET_ERROR_MSG;
            } else {
                lastErrorCode = "E_UNKNOWN";
                lastErrorMsg = UNKNOWN_ERROR_MSG;
            }
        } catch (JSONException e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return result;
    }

    /**
     * Combines the byte[] fallback of parseResponseCrypt with the 404 and 403 checks of
     * parseResponseUsr; a null response skips all handling and returns null.
     */
    private static Object parseResponseUsrCrypt(String method, String url, AbstractHttpEntity entity) {
        Object result = null; // JSONObject, JSONArray, byte[] cifrado o null.
        InputStream stream = null;

        try {
            HttpResponse response;

            lastErrorCode = "NO_ERROR";
            lastErrorMsg = "";

            response = RegiusClient.executeRequestCrypt(method, url, entity);
            if (response != null) {
                HttpEntity responseEntity = response.getEntity();
                Integer statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 404) {
                    lastErrorCode = "E_NO_USER";
                    lastErrorMsg = NO_USER_MSG;

                } else if (statusCode == 403) {
                    lastErrorCode = "E_PASS";
                    lastErrorMsg = WRONG_PASS_MSG;

                } else {
                    if (responseEntity != null) {

                        stream = responseEntity.getContent();

                        String responseString = StreamsHelper.streamToString(stream);

                        if (responseString.startsWith("{") || responseString.startsWith("\n\n\n\n\n\n{")) {
                            result = new JSONObject(responseString);

                            if (parseError((JSONObject) result)) {
                                lastErrorMsg = ((JSONObject) result).optString(ERROR_MSG_KEY);

                                result = null;
                            }
                        } else if (responseString.startsWith("[")) {
                            result = new JSONArray(responseString);
                        } else {
                            result = responseString.getBytes();
                        }
                    }
                }
            }
        }
        catch (ClientProtocolException e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } catch (IOException e) {
            if (e.getClass().getPackage().getName().contains("org.apache.http.conn") || e.getClass().getPackage().getName().contains("java.net")){
                lastErrorCode = "E_NO_INTERNET";
                lastErrorMsg = NO_INTERNET_ERROR_MSG;
            } else {
                lastErrorCode = "E_UNKNOWN";
                lastErrorMsg = UNKNOWN_ERROR_MSG;
            }
        } catch (JSONException e) {
            lastErrorCode = "E_UNKNOWN";
            lastErrorMsg = UNKNOWN_ERROR_MSG;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return result;
    }

    // helpers
    private static final boolean parseError(JSONObject jsonObject) {
        // Returns true when the reply carries a non-empty code under ERROR_CODE_KEY, storing a
        // normalised code and the message. Tokens found in the message take priority over the code
        // field: code "E_TYPE" with message "E_DB: insert failed" stores E_DB. If the message
        // holds no token, a recognised code value is kept, and anything else, such as "X42",
        // becomes E_UNKNOWN.
        boolean isError = false;

        // optString yields an empty string for a missing key, so a reply without the code key, or
        // with an empty code, counts as success even if it carries a message.
        String errorCode = jsonObject.optString(ERROR_CODE_KEY);

        if (!errorCode.equals("")) {
            isError = true;

            String errorMsg = jsonObject.optString(ERROR_MSG_KEY);

            // A message naming several tokens gets the first in this chain: one containing both
            // E_RANGE and E_DB is stored as E_DB.
            if (errorMsg.contains("E_DB")) {
                errorCode = "E_DB";

            } else if (errorMsg.contains("E_MISSING")) {
                errorCode = "E_MISSING";

            } else if (errorMsg.contains("E_NO_MATCH")) {
                errorCode = "E_NO_MATCH";

            } else if (errorMsg.contains("E_TYPE")) {
                errorCode = "E_TYPE";

            } else if (errorMsg.contains("E_FORMAT")) {
                errorCode = "E_FORMAT";

            } else if (errorMsg.contains("E_TIMEOUT")) {
                errorCode = "E_TIMEOUT";

            } else if (errorMsg.contains("E_PERMISSION")) {
                errorCode = "E_PERMISSION";

            } else if (errorMsg.contains("E_RANGE")) {
                errorCode = "E_RANGE";

            } else if (errorMsg.contains("E_REFUSED")) {
                errorCode = "E_REFUSED";

            } else if (errorMsg.contains("E_DEV")) {
                errorCode = "E_DEV";

            } else if (errorCode.equals("E_DB")) {
                errorCode = "E_DB";

            } else if (errorCode.equals("E_MISSING")) {
                errorCode = "E_MISSING";

            } else if (errorCode.equals("E_NO_MATCH")) {
                errorCode = "E_NO_MATCH";

            } else if (errorCode.equals("E_TYPE")) {
                errorCode = "E_TYPE";

            } else if (errorCode.equals("E_FORMAT")) {
                errorCode = "E_FORMAT";

            } else if (errorCode.equals("E_TIMEOUT")) {
                errorCode = "E_TIMEOUT";

            } else if (errorCode.equals("E_PERMISSION")) {
                errorCode = "E_PERMISSION";

            } else if (errorCode.equals("E_RANGE")) {
                errorCode = "E_RANGE";

            } else if (errorCode.equals("E_REFUSED")) {
                errorCode = "E_REFUSED";

            } else if (errorCode.equals("E_DEV")) {
                errorCode = "E_DEV";

            } else {
                errorCode = "E_UNKNOWN";
            }

            // These are the only writes made for an error reply here; the caller then sets
            // lastErrorMsg again from the same key and discards the parsed object.
            lastErrorCode = errorCode;

            lastErrorMsg = errorMsg;
        }

        return isError;
    }

}
