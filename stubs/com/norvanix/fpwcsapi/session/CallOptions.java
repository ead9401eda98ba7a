// Working replacement for the call SDK's session.CallOptions (missing from the first commit).
package com.norvanix.fpwcsapi.session;

public class CallOptions {

	private final String callee;

	/**
	 * @param callee number to call, e.g. "34600112233"
	 */
	public CallOptions(String callee) {
		this.callee = callee;
	}

	public String getCallee() {
		return callee;
	}
}
