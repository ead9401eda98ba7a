// Working replacement for the call SDK's room.Message (missing from the first commit).
package com.norvanix.fpwcsapi.room;

import java.util.HashMap;
import java.util.Map;

public class Message {

	private String to;
	private String text;
	private final Map<String, Object> roomConfig = new HashMap<>();

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> getRoomConfig() {
		return roomConfig;
	}
}
