// Working replacement for the call SDK's incoming-call callback (missing from the first commit; the present files show only a lambda taking a Call).
package com.norvanix.fpwcsapi.session;

public interface IncomingCallEvent {

	void onCall(Call call);
}
