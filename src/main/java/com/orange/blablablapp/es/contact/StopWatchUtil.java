/*
 * Times code sections in milliseconds with StopWatch objects made through createStopWatch, and
 * writes the elapsed time to the Android debug log.
 */
package com.orange.blablablapp.es.contact;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StopWatchUtil {
    private static final Map<String, StopWatch> debugStopWatches = Collections.synchronizedMap(new HashMap<String, StopWatch>());

    /**
     * StopWatch's constructor is package-private, so code outside this package gets instances only
     * through this factory.
     */
    public static StopWatch createStopWatch(String logTag) {
        return new StopWatch(logTag);
    }

    public static void startNewDebugStopWatch(String logTag, String what) {
    }

    public static void stopDebugStopWatch(String what) {
    }

    /**
     * Call start before stop; stop does not reset state, so repeated calls all measure from the
     * same start. Calling stop before start measures from zero and returns the current epoch time.
     */
    public static class StopWatch {

        private final String logTag;
        private String name;
        private long startTime;
        private boolean hideWhenFast;

        StopWatch(String logTag) {
            this.logTag = logTag;
        }

        public void start(String name) {
            // Defaults to hiding fast runs.
            start(name, true);
        }

        public void start(String name, boolean hideWhenFast) {
            this.name = name;
            this.startTime = System.currentTimeMillis();
            this.hideWhenFast = hideWhenFast;
        }

        public long stop() {
            return System.currentTimeMillis() - this.startTime;
        }

        public long stopAndLog() {
            long nbMillis = stop();
            // With hideWhenFast set, a run of 80 ms is not logged and a run of 150 ms logs "name -
            // Finished in 150 ms"; without it, every run is logged.
            if (!hideWhenFast || nbMillis > 100) {
                Log.d(logTag, String.format("%s - Finished in %d ms", name, nbMillis));
            }
            return nbMillis;
        }
    }
}
