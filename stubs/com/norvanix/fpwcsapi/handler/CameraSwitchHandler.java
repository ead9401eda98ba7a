// Working replacement for the call SDK's handler.CameraSwitchHandler (missing from the first commit).
package com.norvanix.fpwcsapi.handler;

public interface CameraSwitchHandler {

	void onCameraSwitchDone(boolean isFrontCamera);

	void onCameraSwitchError(String error);
}
