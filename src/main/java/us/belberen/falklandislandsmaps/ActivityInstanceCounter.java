/*
 * Hands out increasing ids from one process-wide counter, guarded by the class lock so concurrent
 * calls never get the same value.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;

/**
 * A running count of the map screens opened in this process.
 */
public final class ActivityInstanceCounter {

	private static int instanceCount;

	private ActivityInstanceCounter() {
	}

	public static synchronized int nextInstanceId(Context context) {
		// Pre-increment, so the first call returns 1 and each later call one more.
		return ++instanceCount;
	}

}
