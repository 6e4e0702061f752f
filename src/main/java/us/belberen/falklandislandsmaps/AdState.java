/*
 * Int constants for the load state that interstitial helpers report through getState.
 */
package us.belberen.falklandislandsmaps;

/**
 * Load states of an interstitial ad.
 */
public final class AdState {

	public static final int IDLE = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public static final int FAILED = 3;

	private AdState() {
	}

}
