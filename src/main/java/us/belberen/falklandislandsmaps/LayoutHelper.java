/*
 * Turns a screen's manifest meta-data into a layout id in two steps. findLayout reads the
 * app_bar_layout string for an activity class. resolveLayoutId then looks that name up as a static
 * field of R.layout, returning the caller's fallback for null or unknown names.
 */
package us.belberen.falklandislandsmaps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Finds the app bar layout that a screen declares in its manifest entry.
 */
public final class LayoutHelper {

	private LayoutHelper() {
	}

	/**
	 * @return the layout name of the screen's "app_bar_layout" meta-data, or null
	 */
	public static String findLayout(Context context, String className) {
		try {
			// Without GET_META_DATA metaData stays null. A class the manifest does not declare
			// throws NameNotFoundException, which gives null.
			final ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, className), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("app_bar_layout");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * @return the R.layout id of the named layout, or the fallback when the name does not resolve
	 */
	public static int resolveLayoutId(String layoutName, int fallback) {
		if (layoutName == null) {
			return fallback;
		}
		try {
			// Static field, so getInt takes null. For example, "toolbar" gives R.layout.toolbar
			// and "no_such_layout" gives the fallback, as DashboardTest checks.
			return R.layout.class.getField(layoutName).getInt(null);
		} catch (NoSuchFieldException e) {
			return fallback;
		} catch (IllegalAccessException e) {
			return fallback;
		}
	}

}
