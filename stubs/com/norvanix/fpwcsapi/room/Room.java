// Working replacement for the call SDK's room.Room (missing from the first commit), as Participant calls it: app commands go to the server through the session.
package com.norvanix.fpwcsapi.room;

import com.norvanix.fpwcsapi.bean.Data;
import com.norvanix.fpwcsapi.session.Session;

import org.json.JSONObject;

import java.util.function.Consumer;

public class Room {

	private final RoomManager roomManager;
	private final String name;

	public Room(RoomManager roomManager, String name) {
		this.roomManager = roomManager;
		this.name = name;
	}

	public RoomManager getRoomManager() {
		return roomManager;
	}

	public String getName() {
		return name;
	}

	/**
	 * The call server replacement answers no app command, so the callback is never called.
	 */
	public void sendAppCommand(String command, Message message, Consumer<Data> callback) {
		roomManager.getSession().send(Session.json("type", "appCommand", "command", command,
				"to", message.getTo(), "text", message.getText(), "roomConfig", new JSONObject(message.getRoomConfig())));
	}
}
