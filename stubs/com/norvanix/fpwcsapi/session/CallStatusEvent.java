// Working replacement for the call SDK's session.CallStatusEvent (missing from the first commit): call status callbacks, fired on the SDK thread.
package com.norvanix.fpwcsapi.session;

public interface CallStatusEvent {

	void onTrying(Call call);

	void onBusy(Call call);

	void onFailed(Call call);

	void onRing(Call call);

	void onHold(Call call);

	/**
	 * Fired at most once per call.
	 */
	void onEstablished(Call call);

	void onFinished(Call call);
}
