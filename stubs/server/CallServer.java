// Working replacement for the call server the app's call SDK talks to (it can't be had): a WebSocket server on 127.0.0.1
// (RFC 6455 handshake and text frames on a plain ServerSocket) speaking the JSON protocol of the SDK replacement in
// stubs/com/norvanix/fpwcsapi/session/Session.java. Plain Java: runs from main() without Android.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Protocol (every message is a JSON object with a "type"):
 * <pre>
 * client: connect {connection:{sipLogin, sipPassword, sipDomain, sipPort, ...}}
 * server: connected {authToken, status:"ESTABLISHED"}, then registered {status:"REGISTERED"} (none while held)
 *         or failed {status:"FAILED", info} and a close (bad credentials, or failNextConnects)
 * client: call {callId, callee, caller, hasAudio, hasVideo}
 * server: callStatus {callId, status} TRYING, RING, ESTABLISHED; or FAILED (unknown number, not registered)
 * client: dtmf {callId, value, dtmfType}, streamEvent {callId, event:"audioMuted"/"audioUnmuted"}, hangup {callId}
 * server: callStatus FINISHED when a test calls finishCall()
 * </pre>
 * Credentials: the SIP login and password must be in the table fed by addUser. Known numbers: exactly the
 * callees fed by addNumber. A call ends (status FINISHED) on hangup, on a bare close of its socket, or on
 * finishCall(). Every client message is recorded as its parsed map (JSON numbers as Double), and every
 * socket end as {"type":"close"}.
 */
public class CallServer {

	private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final Map<String, String> users = new HashMap<>();
	private final Set<String> numbers = new HashSet<>();
	private final List<Map<String, Object>> received = new ArrayList<>();
	private final List<Client> clients = new ArrayList<>();
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private int failConnects = 0;
	private int holdRegistrations = 0;
	private int tokens = 0;
	private Client callClient;
	private String callId;
	private String callStatus;

	/**
	 * Starts on any free port of 127.0.0.1.
	 */
	public CallServer start() throws IOException {
		return start(0);
	}

	public CallServer start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptThread = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Client client = new Client(serverSocket.accept());
					synchronized (this) {
						clients.add(client);
					}
					Thread thread = new Thread(client, "CallServer-client");
					thread.setDaemon(true);
					thread.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "CallServer");
		acceptThread.setDaemon(true);
		acceptThread.start();
		return this;
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public String url() {
		return "ws://127.0.0.1:" + port();
	}

	public synchronized void stop() throws IOException {
		serverSocket.close();
		for (Client client : clients) {
			client.socket.close();
		}
	}

	public synchronized void addUser(String sipLogin, String sipPassword) {
		users.put(sipLogin, sipPassword);
	}

	public synchronized void addNumber(String number) {
		numbers.add(number);
	}

	/**
	 * The next n connects are answered failed whatever the credentials (for the app's retry).
	 */
	public synchronized void failNextConnects(int n) {
		failConnects = n;
	}

	/**
	 * The next n accepted connects are answered connected but never registered (a SIP registration that hangs).
	 */
	public synchronized void holdNextRegistrations(int n) {
		holdRegistrations = n;
	}

	public synchronized List<Map<String, Object>> received() {
		return new ArrayList<>(received);
	}

	public synchronized List<Map<String, Object>> received(String type) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> message : received) {
			if (type.equals(message.get("type"))) {
				list.add(message);
			}
		}
		return list;
	}

	/**
	 * Waits until at least count messages of this type have been received.
	 */
	public synchronized boolean awaitReceived(String type, int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (received(type).size() < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	/**
	 * Status of the latest call at the server (null before the first call).
	 */
	public synchronized String callStatus() {
		return callStatus;
	}

	/**
	 * Ends the active call from the server side; false when there is none.
	 */
	public synchronized boolean finishCall() throws IOException {
		if (callClient == null) {
			return false;
		}
		callClient.send(json("type", "callStatus", "callId", callId, "status", "FINISHED"));
		endCall();
		return true;
	}

	private void endCall() {
		callStatus = "FINISHED";
		callClient = null;
		callId = null;
	}

	private synchronized void record(Map<String, Object> message) {
		received.add(message);
		notifyAll();
	}

	private synchronized void handle(Client client, Map<String, Object> message) throws IOException {
		record(message);
		String type = String.valueOf(message.get("type"));
		if (type.equals("connect")) {
			Object connection = message.get("connection");
			Map<?, ?> c = connection instanceof Map ? (Map<?, ?>) connection : new HashMap<>();
			Object login = c.get("sipLogin");
			Object password = c.get("sipPassword");
			if (failConnects > 0) {
				failConnects--;
				client.fail("Refused");
			} else if (login != null && users.containsKey(login) && users.get(login).equals(password)) {
				client.sipLogin = (String) login;
				client.send(json("type", "connected", "authToken", "token" + (++tokens), "status", "ESTABLISHED"));
				if (holdRegistrations > 0) {
					holdRegistrations--;
				} else {
					client.send(json("type", "registered", "status", "REGISTERED"));
				}
			} else {
				client.fail("Bad credentials");
			}
		} else if (type.equals("call")) {
			String id = String.valueOf(message.get("callId"));
			if (client.sipLogin == null || !numbers.contains(message.get("callee"))) {
				callStatus = "FAILED";
				client.send(json("type", "callStatus", "callId", id, "status", "FAILED",
						"info", client.sipLogin == null ? "Not registered" : "Unknown number"));
				return;
			}
			callClient = client;
			callId = id;
			for (String status : new String[]{"TRYING", "RING", "ESTABLISHED"}) {
				callStatus = status;
				client.send(json("type", "callStatus", "callId", id, "status", status));
			}
		} else if (type.equals("hangup")) {
			if (client == callClient && String.valueOf(message.get("callId")).equals(callId)) {
				endCall();
			}
		}
		// dtmf, streamEvent and anything else: recorded only
	}

	private synchronized void closed(Client client) {
		Map<String, Object> close = new LinkedHashMap<>();
		close.put("type", "close");
		record(close);
		clients.remove(client);
		if (client == callClient) {
			endCall();
		}
	}

	private class Client implements Runnable {

		final Socket socket;
		DataInputStream in;
		OutputStream out;
		String sipLogin;
		boolean closeSent = false;

		Client(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				if (!handshake()) {
					return;
				}
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				while (true) {
					int b0 = in.read();
					if (b0 < 0) {
						break;
					}
					int b1 = in.readUnsignedByte();
					int opcode = b0 & 0x0F;
					long length = b1 & 0x7F;
					if (length == 126) {
						length = in.readUnsignedShort();
					} else if (length == 127) {
						length = in.readLong();
					}
					byte[] mask = new byte[4];
					if ((b1 & 0x80) != 0) {
						in.readFully(mask);
					}
					byte[] payload = new byte[(int) length];
					in.readFully(payload);
					for (int i = 0; i < payload.length; i++) {
						payload[i] ^= mask[i % 4];
					}
					if (opcode == 0x8) {
						if (!closeSent) {
							write(0x8, payload);
						}
						break;
					} else if (opcode == 0x9) {
						write(0xA, payload);
					} else if (opcode == 0x1 || opcode == 0x0) {
						message.write(payload);
						if ((b0 & 0x80) != 0) {
							handle(this, parse(new String(message.toByteArray(), StandardCharsets.UTF_8)));
							message.reset();
						}
					}
				}
			} catch (IOException | RuntimeException e) {
				// a dropped socket ends like a close
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
				closed(this);
			}
		}

		private boolean handshake() throws IOException {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return false;
				}
				head.write(b);
			}
			String key = null;
			for (String line : head.toString("ISO-8859-1").split("\r\n")) {
				if (line.toLowerCase().startsWith("sec-websocket-key:")) {
					key = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			if (key == null) {
				out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return false;
			}
			String accept;
			try {
				accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
						.digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
			out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
					+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			return true;
		}

		void send(String text) throws IOException {
			write(0x1, text.getBytes(StandardCharsets.UTF_8));
		}

		/**
		 * Answers failed, then closes normally; the client's close answer ends the socket.
		 */
		void fail(String info) throws IOException {
			send(json("type", "failed", "status", "FAILED", "info", info));
			write(0x8, new byte[]{0x03, (byte) 0xE8});
			closeSent = true;
		}

		private synchronized void write(int opcode, byte[] payload) throws IOException {
			out.write(0x80 | opcode);
			if (payload.length < 126) {
				out.write(payload.length);
			} else if (payload.length < 65536) {
				out.write(126);
				out.write(payload.length >> 8);
				out.write(payload.length & 0xFF);
			} else {
				out.write(127);
				for (int i = 7; i >= 0; i--) {
					out.write(i >= 4 ? 0 : payload.length >>> (8 * i));
				}
			}
			out.write(payload);
			out.flush();
		}
	}

	/**
	 * A JSON object of string values from key, value pairs.
	 */
	static String json(String... keysAndValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * Parses one JSON object: objects as Map, arrays as List, numbers as Double.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> parse(String text) {
		return (Map<String, Object>) new Parser(text).value();
	}

	private static class Parser {

		private final String s;
		private int i = 0;

		Parser(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char ch = s.charAt(i);
			if (ch == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return map;
				}
				do {
					skip();
					String key = (String) value();
					skip();
					expect(':');
					map.put(key, value());
					skip();
				} while (s.charAt(i++) == ',');
				return map;
			} else if (ch == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return list;
				}
				do {
					list.add(value());
					skip();
				} while (s.charAt(i++) == ',');
				return list;
			} else if (ch == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while ((ch = s.charAt(i++)) != '"') {
					if (ch == '\\') {
						ch = s.charAt(i++);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if (ch == 'n') {
							ch = '\n';
						} else if (ch == 't') {
							ch = '\t';
						} else if (ch == 'r') {
							ch = '\r';
						} else if (ch == 'b') {
							ch = '\b';
						} else if (ch == 'f') {
							ch = '\f';
						}
					}
					sb.append(ch);
				}
				return sb.toString();
			} else if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			} else if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			} else if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			return Double.valueOf(s.substring(start, i));
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private void expect(char ch) {
			if (s.charAt(i++) != ch) {
				throw new IllegalArgumentException("expected " + ch + " at " + (i - 1));
			}
		}
	}

	/**
	 * java -cp target/classes server.CallServer [port] [sipLogin:sipPassword | number]...
	 * Port 0 (or none) takes any free port; the URL is printed.
	 */
	public static void main(String[] args) throws Exception {
		CallServer server = new CallServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (int a = 1; a < args.length; a++) {
			int colon = args[a].indexOf(':');
			if (colon > 0) {
				server.addUser(args[a].substring(0, colon), args[a].substring(colon + 1));
			} else {
				server.addNumber(args[a]);
			}
		}
		System.out.println("CallServer listening on " + server.url());
		server.acceptThread.join();
	}
}
