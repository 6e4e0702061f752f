/*
 * Resolves the theme's windowBackground attribute and returns it only when it is a colour value.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeColorUtils {

	private ThemeColorUtils() {
	}

	/**
	 * @return the theme's window background colour, or 0 when the background is not a colour
	 */
	public static int getWindowColor(Context context) {
		final TypedValue value = new TypedValue();
		// Passing true follows references, so a colour resource resolves to its value. A drawable
		// leaves a non-colour type, and the method returns 0.
		context.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
		if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		return 0;
	}

}
