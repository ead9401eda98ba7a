/*
 * Sends HTTP GET and POST requests to a list of base endpoints, retrying the same request on the
 * next endpoint when one fails. The three public execute methods choose a POST variant by method
 * name: Basic auth with one credential pair, Basic auth with a second pair, or custom content
 * headers. All three share one GET path, and any other method name yields null. Each variant loops
 * once per endpoint, asks getEndPoint for a base URL, and returns the first response received.
 * Timeout, policy and the balance policy's chosen-flags live in static fields shared by every
 * caller and kept between calls.
 */
package es.zalridex.modumapi.models.http;

import android.util.Log;

import es.zalridex.modumapi.models.crypt.Base64Coder;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RegiusClient {

    private final static String TAG = ModumClient.class.getCanonicalName();

    private final static String NO_RESPONSE_FROM_SERVER_MSG = "No response from server";

    /**
     * Base URLs, tried in index order under master/slave; the url argument is appended to them
     * with no separator added.
     */
    private final static String[] endpoints = {"https://api.example"};

    // One flag per endpoint, marks endpoints already tried under the balance policy
    private final static boolean[] chosenEndpoins = new boolean[endpoints.length];

    /**
     * Milliseconds, applied as both the connect timeout and the socket read timeout of each new
     * client; 10000 is ten seconds.
     */
    private static int connection_timeout = 10000;

    // 0: master/slave, 1: balance
    private static int policy = ModelConstants.MASTER_SLAVE_POLICY;

    /**
     * Matching is case-sensitive, so any method other than exactly "POST" or "GET" returns null; a
     * null method throws NullPointerException from equals.
     */
    public static HttpResponse executeRequest(String method, String url, AbstractHttpEntity entity) {

        HttpResponse response = null;
        if (method.equals("POST"))
            response = executePostRequest(url, entity);
        else if (method.equals("GET"))
            response = executeGetRequest(url);
        return response;
    }

    /**
     * POST goes through the variant that sends custom content headers and no Authorization header;
     * GET is unchanged.
     */
    public static HttpResponse executeRequestCrypt(String method, String url, AbstractHttpEntity entity) {
        HttpResponse response = null;
        if (method.equals("POST"))
            response = executePostRequestCrypt(url, entity);
        else if (method.equals("GET"))
            response = executeGetRequest(url);
        return response;
    }

    /**
     * POST sends the second Basic credential pair, while GET is still sent without credentials.
     */
    public static HttpResponse executeRequestWithAuth(String method, String url, AbstractHttpEntity entity) {

        HttpResponse response = null;
        if (method.equals("POST"))
            response = executePostRequestWithAuth(url, entity);
        else if (method.equals("GET"))
            response = executeGetRequest(url);
        return response;
    }


    private static HttpResponse executePostRequest(String url, AbstractHttpEntity entity) {

        HttpResponse response = null;

        // One attempt per endpoint. A response with any HTTP status counts as success and returns
        // at once, so only transport failures move on to the next endpoint; if every attempt
        // fails, response is still null.
        for (int i = 0; i < endpoints.length; i++) {
            try {
                String endPoint = getEndPoint(i);

                HttpPost request = new HttpPost(endPoint + url);
                if (entity != null)
                    request.setEntity(entity);

                // HTTP Basic auth: base64 of a fixed user:password pair, sent after the "Basic "
                // prefix.
                String authHeaderString = new String(Base64Coder.encodeString("INTERNAL_USER:INTERNAL_PASSWORD"));
                request.setHeader("Authorization", "Basic " + authHeaderString);

                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams,
                        connection_timeout);
                HttpConnectionParams.setSoTimeout(basicHttpParams,
                        connection_timeout);
                // A fresh client is built per attempt, so a value set through setConnectionTimeout
                // applies from the next attempt on.
                HttpClient httpClient = new DefaultHttpClient(basicHttpParams);

                response = httpClient.execute(request);
                Log.d("", "");
                // Clearing the flags after success lets the next balanced request draw from all
                // endpoints again.
                if (policy == ModelConstants.BALANCE_POLICY)
                    unChooseEndPoints();
                return response;

            } catch (ConnectTimeoutException e) {
                // Both subclasses are caught before IOException, which Java requires since they
                // extend it. All three record the same shared error code and message, and nothing
                // in this class clears them when a later attempt succeeds.
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (ClientProtocolException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (IOException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (Exception e) {
                // Any other exception is only logged and the loop moves to the next endpoint; the
                // recorded error code and message keep their earlier values.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
        return response;
    }


    private static HttpResponse executePostRequestCrypt(String url, AbstractHttpEntity entity) {

        HttpResponse response = null;
        for (int i = 0; i < endpoints.length; i++) {
            try {

                String endPoint = getEndPoint(i);

                HttpPost request = new HttpPost(endPoint + url);

                if (entity != null)
                    request.setEntity(entity);

                // Sets the content type on the request itself and adds a version header taken from
                // ModelConstants.UV; no credentials are sent.
                request.setHeader("Content-Type", "application/ubk-raus");

                request.addHeader("x-ubk-uv", ModelConstants.UV);

                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams,
                        connection_timeout);
                HttpConnectionParams.setSoTimeout(basicHttpParams,
                        connection_timeout);
                HttpClient httpClient = new DefaultHttpClient(basicHttpParams);

                response = httpClient.execute(request);
                if (policy == ModelConstants.BALANCE_POLICY)
                    unChooseEndPoints();
                return response;

            } catch (ConnectTimeoutException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;

            } catch (ClientProtocolException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (IOException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            }
        }
        return response;
    }

    private static HttpResponse executePostRequestWithAuth(String url, AbstractHttpEntity entity) {

        HttpResponse response = null;

        for (int i = 0; i < endpoints.length; i++) {
            try {
                String endPoint = getEndPoint(i);

                HttpPost request = new HttpPost(endPoint + url);

                // Same Basic scheme as the plain POST but with a different fixed user:password
                // pair.
                String authHeaderString = new String(Base64Coder.encodeString("AUTH_USER:AUTH_PASSWORD"));

                request.setHeader("Authorization", "Basic " + authHeaderString);

                if (entity != null)
                    request.setEntity(entity);

                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams,
                        connection_timeout);
                HttpConnectionParams.setSoTimeout(basicHttpParams,
                        connection_timeout);
                HttpClient httpClient = new DefaultHttpClient(basicHttpParams);

                response = httpClient.execute(request);
                if (policy == ModelConstants.BALANCE_POLICY)
                    unChooseEndPoints();
                return response;

            } catch (ConnectTimeoutException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (ClientProtocolException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (IOException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            }
        }
        return response;
    }

    /**
     * Sends no headers or credentials beyond the client defaults and uses the same failover loop
     * as the POST variants.
     */
    private static HttpResponse executeGetRequest(String url) {

        HttpResponse response = null;
        for (int i = 0; i < endpoints.length; i++) {
            try {
                String endPoint = getEndPoint(i);

                HttpGet request = new HttpGet(endPoint + url);

                BasicHttpParams basicHttpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams,
                        connection_timeout);
                HttpConnectionParams.setSoTimeout(basicHttpParams,
                        connection_timeout);
                HttpClient httpClient = new DefaultHttpClient(basicHttpParams);

                response = httpClient.execute(request);
                if (policy == ModelConstants.BALANCE_POLICY)
                    unChooseEndPoints();
                return response;

            } catch (ConnectTimeoutException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (ClientProtocolException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            } catch (IOException e) {
                Request.lastErrorCode = "NO_RESPONSE_FROM_SERVER";
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
            }
        }
        return response;
    }


    private static String getEndPoint(int i) {

        // The system property blablablapp.regius.url, read on every request, replaces the base.
        String base = System.getProperty("blablablapp.regius.url");
        if (base != null)
            return base;

        // Under master/slave the attempt index selects the endpoint, so endpoint 0 is tried first
        // and later ones only after failures.
        if ((policy == ModelConstants.MASTER_SLAVE_POLICY) && (i < endpoints.length))
            return endpoints[i];

        // Under balance, a random endpoint not yet flagged in this round is drawn and flagged.
        // With endpoints [A, B], a failed attempt on B leaves B flagged, so the retry can only
        // draw A.
        if ((policy == ModelConstants.BALANCE_POLICY) && (!allEndPointsChosen())) {
            Random random = new Random();
            int index;

            // The loop ends because allEndPointsChosen has just found at least one flag still
            // false.
            do {
                index = random.nextInt(chosenEndpoins.length);
            } while (chosenEndpoins[index]);
            chosenEndpoins[index] = true;

            return endpoints[index];
        }

        // Reached under balance when every flag was set; allEndPointsChosen has already cleared
        // them, so endpoint 0 is used. For example, [A, B] both failing leave both flagged, so the
        // next request goes to A and later ones draw from both again.
        return endpoints[0];
    }


    /**
     * Has a side effect: before returning true it resets every flag, starting a new round.
     */
    private static boolean allEndPointsChosen() {

        for (int i = 0; i < chosenEndpoins.length; i++) {
            if (!chosenEndpoins[i]) {
                return false;
            }
        }
        unChooseEndPoints();
        return true;

    }

    private static void unChooseEndPoints() {

        for (int i = 0; i < chosenEndpoins.length; i++) {
            chosenEndpoins[i] = false;
        }

    }


    /**
     * Takes effect for clients built after the call, including the next retry of a request already
     * in progress.
     */
    public static void setConnectionTimeout(int connection_timeout) {
        RegiusClient.connection_timeout = connection_timeout;
    }

    /**
     * Switching policy leaves the chosen-flags as they are; they are only cleared by a balanced
     * success or a full round.
     */
    public static void setMasterSlavePolicy() {
        policy = ModelConstants.MASTER_SLAVE_POLICY;
    }

    /**
     * From now on each attempt picks a random unflagged endpoint instead of following index order.
     */
    public static void setBalancePolicy() {
        policy = ModelConstants.BALANCE_POLICY;
    }
}
