// Working replacement for the call SDK's ws.ConnectionQuality (missing from the first commit): only a type in the present files, no value is used.
package com.norvanix.fpwcsapi.ws;

public enum ConnectionQuality {
}
