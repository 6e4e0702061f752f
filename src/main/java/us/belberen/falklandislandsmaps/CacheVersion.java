/*
 * Reads this app's version code from the package manager, giving 0 when the app's own package
 * lookup fails.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;
import android.content.pm.PackageManager;

public final class CacheVersion {

	private CacheVersion() {
	}

	/**
	 * @return the app's version code, or 0 when the package cannot be read
	 */
	public static int get(Context context) {
		try {
			// Flag 0 requests no extra package details, since only versionCode is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

}
