// Working replacement for the call SDK's session.Stream (missing from the first commit): play and stop are sent to the server; no media is shown here.
package com.norvanix.fpwcsapi.session;

public class Stream {

	private final Session session;
	private final StreamOptions options;

	Stream(Session session, StreamOptions options) {
		this.session = session;
		this.options = options;
	}

	public void play() {
		send("play");
	}

	public void stop() {
		send("stop");
	}

	private void send(String type) {
		session.send(Session.json("type", type, "name", options.getName()));
	}
}
