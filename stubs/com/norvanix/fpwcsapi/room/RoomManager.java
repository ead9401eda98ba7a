// Working replacement for the call SDK's room manager (missing from the first commit; only getSession() is called): the session that rooms talk through.
package com.norvanix.fpwcsapi.room;

import com.norvanix.fpwcsapi.session.Session;

public class RoomManager {

	private final Session session;

	public RoomManager(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}
}
