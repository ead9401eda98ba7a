// Working replacement for the call SDK's bean.MediaProvider (missing from the first commit).
package com.norvanix.fpwcsapi.bean;

public enum MediaProvider {
	WebRTC
}
