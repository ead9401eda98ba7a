// Working replacement for the call SDK's util.LooperExecutor (missing from the first commit): one background thread running tasks in order.
package com.norvanix.fpwcsapi.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LooperExecutor implements Executor {

	private ExecutorService thread;

	public synchronized void requestStart() {
		if (thread == null) {
			thread = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "LooperExecutor");
				t.setDaemon(true);
				return t;
			});
		}
	}

	@Override
	public synchronized void execute(Runnable command) {
		requestStart();
		thread.execute(command);
	}
}
