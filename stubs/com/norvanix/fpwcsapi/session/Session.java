// Working replacement for the call SDK's session.Session (missing from the first commit), written from its callers: JSON over a WebSocket (the JDK client) to the call server; the protocol is this replacement's own, see stubs/server/CallServer.java.
package com.norvanix.fpwcsapi.session;

import android.util.Log;

import com.norvanix.fpwcsapi.bean.Connection;
import com.norvanix.fpwcsapi.bean.MediaProvider;
import com.norvanix.fpwcsapi.util.LooperExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every callback (session and call) runs on one SDK thread, in the order the server sent.
 * After disconnect() no callback fires any more.
 */
public class Session {

	private static final String TAG = "Session";
	private static final LooperExecutor sdkThread = new LooperExecutor();
	private static final HttpClient httpClient = HttpClient.newHttpClient();

	private final SessionOptions options;
	private final Map<String, Call> calls = new ConcurrentHashMap<>();
	private SessionEvent sessionEvent;
	private IncomingCallEvent incomingCallEvent;
	private Connection connection;
	/**
	 * Every send is chained on the one before, so messages leave in order and the close goes last.
	 */
	private CompletableFuture<WebSocket> sendChain;
	private volatile boolean closed = false;
	private boolean closeSent = false;

	public Session(SessionOptions options) {
		this.options = options;
	}

	public void on(SessionEvent sessionEvent) {
		this.sessionEvent = sessionEvent;
	}

	/**
	 * The call server replacement offers no incoming call, so this is only kept.
	 */
	public void on(IncomingCallEvent incomingCallEvent) {
		this.incomingCallEvent = incomingCallEvent;
	}

	/**
	 * Opens the socket and sends the connection; the answer comes as onConnected (token and status
	 * filled in), then onRegistered, or as onDisconnection with status "FAILED".
	 */
	public synchronized void connect(Connection connection) {
		this.connection = connection;
		try {
			sendChain = httpClient.newWebSocketBuilder().buildAsync(URI.create(options.getUrlWsServer()), new Listener());
		} catch (RuntimeException e) {
			sendChain = CompletableFuture.failedFuture(e);
		}
		sendChain.whenComplete((ws, t) -> {
			if (t != null) {
				Log.w(TAG, "connect " + options.getUrlWsServer() + " failed: " + t);
				sdkThread.execute(() -> lost("FAILED"));
			}
		});
		send(json("type", "connect", "connection", toJson(connection)));
	}

	/**
	 * Sends the pending messages, then closes the socket; safe to call more than once.
	 */
	public synchronized void disconnect() {
		closed = true;
		if (sendChain == null || closeSent) {
			return;
		}
		closeSent = true;
		sendChain = sendChain.thenCompose(ws -> ws.sendClose(WebSocket.NORMAL_CLOSURE, ""));
	}

	public Call createCall(CallOptions callOptions) {
		Call call = new Call(this, callOptions);
		calls.put(call.getId(), call);
		return call;
	}

	public Stream createStream(StreamOptions streamOptions) {
		return new Stream(this, streamOptions);
	}

	Connection getConnection() {
		return connection;
	}

	public synchronized void send(JSONObject message) {
		if (sendChain == null || closeSent) {
			Log.w(TAG, "not sent, session closed: " + message);
			return;
		}
		String text = message.toString();
		sendChain = sendChain.thenCompose(ws -> ws.sendText(text, true));
		sendChain.whenComplete((ws, t) -> {
			if (t != null) {
				Log.w(TAG, "send failed: " + t);
			}
		});
	}

	/**
	 * Runs on the SDK thread.
	 */
	private void receive(String text) {
		if (closed) {
			return;
		}
		try {
			JSONObject message = new JSONObject(text);
			String type = message.getString("type");
			if (type.equals("connected")) {
				connection.setAuthToken(message.optString("authToken", null));
				connection.setStatus(message.optString("status", "ESTABLISHED"));
				if (sessionEvent != null) {
					sessionEvent.onConnected(connection);
				}
			} else if (type.equals("registered")) {
				connection.setStatus(message.optString("status", "REGISTERED"));
				if (sessionEvent != null) {
					sessionEvent.onRegistered(connection);
				}
			} else if (type.equals("failed")) {
				Log.w(TAG, "failed: " + message.optString("info"));
				lost("FAILED");
			} else if (type.equals("callStatus")) {
				Call call = calls.get(message.getString("callId"));
				if (call != null) {
					call.status(message.getString("status"));
				}
			} else {
				Log.w(TAG, "unknown message: " + text);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad message: " + text, e);
		}
	}

	/**
	 * Runs on the SDK thread: the socket is gone, told once as onDisconnection.
	 */
	private void lost(String status) {
		if (closed) {
			return;
		}
		closed = true;
		connection.setStatus(status);
		if (sessionEvent != null) {
			sessionEvent.onDisconnection(connection);
		}
	}

	private class Listener implements WebSocket.Listener {

		private final StringBuilder text = new StringBuilder();

		@Override
		public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
			text.append(data);
			if (last) {
				String message = text.toString();
				text.setLength(0);
				sdkThread.execute(() -> receive(message));
			}
			webSocket.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
			sdkThread.execute(() -> lost(statusCode == WebSocket.NORMAL_CLOSURE ? "DISCONNECTED" : "FAILED"));
			return null;
		}

		@Override
		public void onError(WebSocket webSocket, Throwable error) {
			Log.w(TAG, "socket error: " + error);
			sdkThread.execute(() -> lost("FAILED"));
		}
	}

	/**
	 * The typed fields that are set, the media providers by name and the custom keys.
	 */
	private static JSONObject toJson(Connection c) {
		JSONArray mediaProviders = new JSONArray();
		for (MediaProvider mediaProvider : c.getMediaProviders()) {
			mediaProviders.put(mediaProvider.name());
		}
		JSONObject json = json("appKey", c.getAppKey(), "sipRegisterRequired", c.getSipRegisterRequired(),
				"sipLogin", c.getSipLogin(), "sipAuthenticationName", c.getSipAuthenticationName(),
				"sipPassword", c.getSipPassword(), "sipVisibleName", c.getSipVisibleName(),
				"sipDomain", c.getSipDomain(), "sipOutboundProxy", c.getSipOutboundProxy(),
				"sipPort", c.getSipPort(), "sipContactParams", c.getSipContactParams(),
				"width", c.getWidth(), "height", c.getHeight(), "supportedResolutions", c.getSupportedResolutions(),
				"useProxy", c.getUseProxy(), "useDTLS", c.getUseDTLS(), "mediaProviders", mediaProviders,
				"clientVersion", c.getClientVersion(), "clientOSVersion", c.getClientOSVersion(),
				"clientBrowserVersion", c.getClientBrowserVersion(), "keepAlive", c.isKeepAlive());
		for (Map.Entry<String, Object> entry : c.getCustom().entrySet()) {
			put(json, entry.getKey(), JSONObject.wrap(entry.getValue()));
		}
		return json;
	}

	/**
	 * A JSON object from key, value pairs; a null value leaves its key out.
	 */
	public static JSONObject json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
