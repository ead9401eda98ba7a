/*
 * Sends HTTP requests to a list of base endpoints and moves on to the next one only when an
 * attempt throws. Three public dispatchers differ only in how a POST is built: plain, with a
 * content-type and universe header, or with Basic authentication. GET is the same in all three.
 * Failure is reported through a null return and the static Request.lastErrorCode and lastErrorMsg,
 * not by exception. The policy, timeout and endpoint-chosen flags are static and shared by every
 * call.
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
import org.apache.http.params.HttpParams;

public class ModumClient {
	
	private static final String TAG = ModumClient.class.getName();
	private static final String NO_RESPONSE_FROM_SERVER_MSG = "No response from server";
	private static final String[] endpoints = {"https://primary.example"};
	/**
	 * Marks endpoints already drawn in the current balance-policy round. It has the same size as
	 * endpoints and is all false at start.
	 */
	private static final boolean[] chosenEndpoins = new boolean[endpoints.length];
	/**
	 * In milliseconds, used for both the connect and the socket-read timeout; 10000 is 10 seconds.
	 */
	private static int connection_timeout = 10000;

	private static int policy = ModelConstants.MASTER_SLAVE_POLICY;
	
	/**
	 * The entity is ignored for GET. An unknown method returns null without touching
	 * lastErrorCode.
	 */
	public static HttpResponse executeRequest(
			String method, 
			String url, 
			AbstractHttpEntity entity) {
		
		if (method.equals(ModelConstants.httpPostMethod))
			 
			return executePostRequest(url, entity);
		
		else if (method.equals(ModelConstants.httpGetMethod))
			
			return executeGetRequest(url);
		
		else
			
			return null;
	}

	/**
	 * Only POST takes the encrypted-style path; GET uses the same plain request as executeRequest.
	 */
	public static HttpResponse executeRequestCrypt(
			String method,
			String url,
			AbstractHttpEntity entity) {

		if (method.equals(ModelConstants.httpPostMethod))

			return executePostRequestCrypt(url, entity);

		else if (method.equals(ModelConstants.httpGetMethod))

			return executeGetRequest(url);

		else

			return null;
	}

	/**
	 * Only POST carries the Authorization header; GET goes out without it.
	 */
	public static HttpResponse executeRequestWithAuth(
			String method,
			String url,
			AbstractHttpEntity entity) {

		if (method.equals(ModelConstants.httpPostMethod))

			return executePostRequestWithAuth(url, entity);

		else if (method.equals(ModelConstants.httpGetMethod))

			return executeGetRequest(url);

		else

			return null;
	}
	
	private static HttpResponse executePostRequest(String url, AbstractHttpEntity entity) {
		
		int i;
		int size = endpoints.length;
		HttpResponse response = null;
		
		// One attempt is made per endpoint. A timeout, protocol or I/O failure records
		// NO_RESPONSE_FROM_SERVER; any other failure moves on and keeps the last error code.
		for (i = 0; i < size; i++) {
			try {
				
				String endpoint = getEndPoint(i);
				
				/* Make the POST request */
			    HttpPost httpPostRequest = new HttpPost(endpoint + url);
			    if (entity != null)
			    	httpPostRequest.setEntity(entity);

				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, connection_timeout);
				HttpConnectionParams.setSoTimeout(params, connection_timeout);
			    HttpClient client = new DefaultHttpClient(params);
			    // Any HTTP status, error codes included, counts as a response and ends the loop;
			    // only a thrown exception moves on to the next endpoint.
			    response = client.execute(httpPostRequest);

				// Under the balance policy a success clears the flags, so the next request draws
				// from all endpoints again.
				if (policy == ModelConstants.BALANCE_POLICY)
					
					unChooseEndPoints();

				break;
			} catch (ConnectTimeoutException ctex) {

                Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (ClientProtocolException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (IOException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (Exception ex) {
				
				Log.e(TAG, "Exception: " + ex.getMessage());
			}
		}
		
		// Null when every attempt threw, or when endpoints is empty.
		return response;
	}
	
	private static HttpResponse executePostRequestCrypt(String url, AbstractHttpEntity entity) {

		int i;
		int size = endpoints.length;
		HttpResponse response = null;

		// Unlike the plain POST, this method catches only the three listed exceptions. Any other
		// exception, including runtime ones, propagates to the caller.
		for (i = 0; i < size; i++) {
			try {

				String endpoint = getEndPoint(i);

				/* Make the POST request */
				HttpPost httpPostRequest = new HttpPost(endpoint + url);
				if (entity != null)
					httpPostRequest.setEntity(entity);

				httpPostRequest.setHeader("Content-Type", "application/ubk-raus");
				// The header takes ModelConstants.UV at request time, so later changes through
				// setUV affect later requests.
				httpPostRequest.addHeader("x-ubk-uv", ModelConstants.UV);

				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, connection_timeout);
				HttpConnectionParams.setSoTimeout(params, connection_timeout);

				HttpClient client = new DefaultHttpClient(params);
				response = client.execute(httpPostRequest);

				if (policy == ModelConstants.BALANCE_POLICY)

					unChooseEndPoints();

				break;
			} catch (ConnectTimeoutException ctex) {

                Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (ClientProtocolException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (IOException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			}
		}

		return response;
	}

	private static HttpResponse executePostRequestWithAuth(String url, AbstractHttpEntity entity) {

		int i;
		int size = endpoints.length;
		HttpResponse response = null;

		for (i = 0; i < size; i++) {
			try {

				String endpoint = getEndPoint(i);

				/* Make the POST request */
				HttpPost httpPostRequest = new HttpPost(endpoint + url);

				// The header value is "Basic " followed by Base64Coder's encoding of a fixed
				// user:password string, rebuilt on each attempt.
				httpPostRequest.setHeader("Authorization",
						"Basic " + Base64Coder.encodeString("API_USER:API_PASSWORD"));
				if (entity != null)
					httpPostRequest.setEntity(entity);

				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, connection_timeout);
				HttpConnectionParams.setSoTimeout(params, connection_timeout);

				HttpClient client = new DefaultHttpClient(params);
				response = client.execute(httpPostRequest);

				if (policy == ModelConstants.BALANCE_POLICY)

					unChooseEndPoints();

				break;
			} catch (ConnectTimeoutException ctex) {

                Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (ClientProtocolException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (IOException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			}
		}

		return response;
	}

	/**
	 * Same loop and error handling as the crypt and auth POST methods, but with no body and no
	 * extra headers.
	 */
	private static HttpResponse executeGetRequest(String url) {
		
		int i;
		int size = endpoints.length;
		HttpResponse response = null;
		
		for (i = 0; i < size; i++) {
			try {
				
				String endpoint = getEndPoint(i);
				
				/* Make the GET request */
			    HttpGet httpGetRequest = new HttpGet(endpoint + url);

				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, connection_timeout);
				HttpConnectionParams.setSoTimeout(params, connection_timeout);

				HttpClient client = new DefaultHttpClient(params);
			    response = client.execute(httpGetRequest);

				if (policy == ModelConstants.BALANCE_POLICY)

					unChooseEndPoints();
				
				break;
			} catch (ConnectTimeoutException ctex) {

                Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
                Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (ClientProtocolException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			} catch (IOException e) {
				Request.lastErrorCode = ModelConstants.NO_RESPONSE_FROM_SERVER;
				Request.lastErrorMsg = NO_RESPONSE_FROM_SERVER_MSG;
			}
		}
		
		return response;
	}
	
	/**
	 * Under master-slave, attempt i goes to endpoints[i]. Under balance, i is ignored and a random
	 * unused index is drawn and marked. With two endpoints, a first draw of 1 forces the second to
	 * be 0. A third call then finds both marked, clears them and falls through to endpoints[0].
	 */
	private static String getEndPoint(int i) {

		// The system property blablablapp.modum.url, read on every request, replaces the base.
		String base = System.getProperty("blablablapp.modum.url");
		if (base != null)

			return base;

		if (policy == ModelConstants.MASTER_SLAVE_POLICY && i < endpoints.length)

			return endpoints[i];

		if (policy == ModelConstants.BALANCE_POLICY && !allEndPointsChosen()) {

			int aux;
			Random generator = new Random();
			// This loop ends because allEndPointsChosen has just confirmed that at least one flag
			// is false.
			do {
				aux = generator.nextInt(chosenEndpoins.length);
			} while(chosenEndpoins[aux]);

			chosenEndpoins[aux] = true;

			return endpoints[aux];
		}

		// Reached under balance when every endpoint had been drawn, after the flags were cleared.
		// Under master-slave it is reached only when i is out of range.
		return endpoints[0];
	}

	/**
	 * Returning true also clears every flag, so the next draw starts a fresh round.
	 */
	private static boolean allEndPointsChosen() {

		int i;
		for (i = 0; i < chosenEndpoins.length; i++) {

			if (chosenEndpoins[i] == false)
				return false;
		}

		unChooseEndPoints();

		return true;
	}

	private static void unChooseEndPoints() {

		int i;
		for (i = 0; i < chosenEndpoins.length; i++) {

			chosenEndpoins[i] = false;
		}
	}

	/**
	 * Establece el tiempo máximo de espera para la comunicación con ModumAPI
	 * @param conn_timeout
	 */
	public static void setConnectionTimeout(int conn_timeout) {

		// Read on each attempt, so the change applies only to requests started afterwards.
		connection_timeout = conn_timeout;
	}

	/**
	 * Establece una política que determina que el servicio master es el que
	 * atienda todas las solicitudes siempre que se encuentre activo.
	 */
	public static void setMasterSlavePolicy() {

		// Switching policy leaves the chosen flags as they are.
		policy = ModelConstants.MASTER_SLAVE_POLICY;
	}

	/**
	 * Establece una política que determina que todos los servicios reciban
	 * aproximadamente el mismo número de solicitudes.
	 */
	public static void setBalancePolicy() {

		policy = ModelConstants.BALANCE_POLICY;
	}
}
