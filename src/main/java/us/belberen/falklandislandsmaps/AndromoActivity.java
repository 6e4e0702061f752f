/*
 * Base for the app's screens. onCreate first has the subclass set its content. If the subclass
 * enables the toolbar, it is bound as the action bar, with Up shown when the parent is reachable.
 * Last, AdManager.start is called, which may later call onDelayedAdLoad back. onResume writes a
 * screen-view log line from the analytics type and title, and Up opens the dashboard.
 */
package us.belberen.falklandislandsmaps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: content from setContentView(), the toolbar as the action bar with Up
 * to the dashboard, the screen-view log line, and the start of the ad network.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	private static final String TAG = "AndromoActivity";

	protected Toolbar toolbar;

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before findViewById can find the toolbar.
		setContentView();
		if (isToolbarEnabled()) {
			toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			// setSupportActionBar has just installed the bar, so getSupportActionBar returns it
			// here.
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
		AdManager.start(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "Screen view: " + getActivityTypeForAnalytics() + " " + getActivityTitleForAnalytics());
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	/**
	 * Called once the ad network is ready; screens with ads load them here.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			// Opens the dashboard as a new start through Dashboard_000.createIntent; the current
			// screen is not finished here.
			startActivity(Dashboard_000.createIntent(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tells whether a screen is reached from the dashboard that lists it.
	 */
	public static class ParentChecker {

		public boolean isReachable(AndromoActivity activity, String style) {
			// True when the activity's own class name appears in its parent class names, for
			// example false for the dashboard and true for Map34940 in DashboardTest.
			return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
		}

	}

}
