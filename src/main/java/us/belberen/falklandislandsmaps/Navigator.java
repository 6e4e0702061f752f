/*
 * Builds an explicit intent for the named class and hands its start to AdManager.showInterstitial,
 * which runs it once the interstitial is done.
 */
package us.belberen.falklandislandsmaps;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens by class name, through the interstitial ad.
 */
public final class Navigator {

	private Navigator() {
	}

	public static void navigateTo(final Activity activity, final String className) {
		final Intent intent = new Intent();
		intent.setClassName(activity, className);
		AdManager.showInterstitial(activity, new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}

}
