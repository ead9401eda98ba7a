// Working replacement for the call SDK's session.SessionEvent (missing from the first commit): session callbacks, fired on the SDK thread.
package com.norvanix.fpwcsapi.session;

import com.norvanix.fpwcsapi.bean.Connection;
import com.norvanix.fpwcsapi.bean.Data;

public interface SessionEvent {

	void onConnected(Connection connection);

	void onDisconnection(Connection connection);

	void onRegistered(Connection connection);

	void onAppData(Data data);
}
