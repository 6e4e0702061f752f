/*
 * A runner that prints rather than asserts. It resolves the launcher activity from the manifest
 * and runs it through the full Robolectric lifecycle. It then lays the content out at 1080 by 1920
 * pixels and prints the launcher class, title, tile texts and banner texts.
 */
package us.belberen.falklandislandsmaps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here: launches the activity that the manifest names as
 * launcher and prints what its screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken, and an empty result throws IndexOutOfBoundsException.
		final ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// The cast from the resolved name is unchecked, hence the annotation on the method.
		final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		final Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		final View content = activity.findViewById(android.R.id.content);
		// Without measure and layout the RecyclerView creates no tile views, so the Tiles line
		// would be empty.
		content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 1080, 1920);
		System.out.println("Launcher: " + launcher.activityInfo.name);
		System.out.println("Toolbar: " + activity.getTitle());
		final List<String> texts = new ArrayList<String>();
		collectTexts(activity.findViewById(R.id.recyclerView), texts);
		System.out.println("Tiles: " + texts);
		texts.clear();
		collectTexts(activity.findViewById(R.id.contentAdLayout), texts);
		System.out.println("Banner: " + texts);
	}

	/**
	 * Depth-first: a TextView adds its text, a group recurses over its children in order, and
	 * other views are skipped. TextView subclasses such as Button count as text too.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

}
