/*
 * Robolectric tests of the root dashboard started from the launcher intent. @Before resets the
 * shared ItemClickState, starts Dashboard_000 through setup(), and lays the grid out so that tile
 * view holders exist. The tests cover the title, tiles and banner, and tile clicks through the
 * interstitial. They also cover ignored clicks, the share intent, Up, and the manifest layout
 * lookup.
 */
package us.belberen.falklandislandsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import us.belberen.falklandislandsmaps.databinding.ItemBinding;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private Dashboard_000 dashboard;
	private RecyclerView grid;

	@Before
	public void startFromLauncher() {
		// Static state outlives each test in the same JVM, so it is reset first.
		ItemClickState.clickInProgress = false;
		ItemClickState.clickCount = 0;
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		dashboard = (Dashboard_000) Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
		grid = dashboard.findViewById(R.id.recyclerView);
		// Without layout the grid has no view holders, and tile() returns null.
		grid.measure(1080, 1920);
		grid.layout(0, 0, 1080, 1920);
	}

	private ItemViewHolder tile(int position) {
		return (ItemViewHolder) grid.findViewHolderForAdapterPosition(position);
	}

	@Test
	public void startShowsTitleTilesAndBanner() {
		assertEquals("Falkland Islands Maps", dashboard.toolbar.getTitle().toString());
		final String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		// Three tiles, each compared with the title at its index.
		assertEquals(3, grid.getAdapter().getItemCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((ItemBinding) tile(i).binding).itemTitle.getText().toString());
		}
		final ViewGroup adLayout = dashboard.findViewById(R.id.contentAdLayout);
		assertEquals(1, adLayout.getChildCount());
		assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText().toString());
	}

	@Test
	public void tappingATileOpensItsScreenThroughTheInterstitial() {
		final String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classes.length; i++) {
			final ItemViewHolder holder = tile(i);
			holder.itemView.performClick();
			final Intent started = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(classes[i], started.getComponent().getClassName());
			// Transition names follow the position: item_root_ and item_title_ plus the index.
			assertEquals("item_root_" + i, ViewCompat.getTransitionName(((ItemBinding) holder.binding).itemRoot));
			assertEquals("item_title_" + i, ViewCompat.getTransitionName(((ItemBinding) holder.binding).itemTitle));
			// After the start the click flag and count are back to cleared, and AdManager.activity
			// has been released.
			assertFalse(ItemClickState.clickInProgress);
			assertEquals(0, ItemClickState.clickCount);
			assertNull(AdManager.activity);
		}
	}

	@Test
	public void tapWhileAClickIsInProgressIsIgnored() {
		// Simulates a click still in progress, so the tap must start nothing.
		ItemClickState.clickInProgress = true;
		tile(0).itemView.performClick();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void positionWithoutAClassIsIgnored() {
		ItemClickState.clickInProgress = true;
		ItemClickState.clickCount = 1;
		// Position 3 lies past the three tiles, so the call must start nothing and leave the click
		// state as set.
		dashboard.onItemClick(grid, 3, 3, tile(0).binding);
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertTrue(ItemClickState.clickInProgress);
		assertEquals(1, ItemClickState.clickCount);
	}

	@Test
	public void tapWhileTheGridUpdatesIsIgnored() {
		final ItemViewHolder holder = tile(0);
		// notifyDataSetChanged invalidates holder positions until the next layout, and a tap on
		// the old holder must start nothing.
		grid.getAdapter().notifyDataSetChanged();
		holder.itemView.performClick();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void shareSendsTheAppNameAndStoreAddress() {
		shadowOf(dashboard).clickMenuItem(R.id.share);
		final Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Falkland Islands Maps https://play.google.com/store/apps/details?id=us.belberen.falklandislandsmaps",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void dashboardShowsNoUp() {
		// The root dashboard hides Up. A home item falls through to the default handler, which
		// returns false.
		assertFalse((dashboard.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertFalse(dashboard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
	}

	@Test
	public void screensAreFoundFromTheDashboardList() {
		final AndromoActivity.ParentChecker checker = new AndromoActivity.ParentChecker();
		// The dashboard is not in its own parent list, but Map34940 is.
		assertFalse(checker.isReachable(dashboard, "material"));
		assertTrue(checker.isReachable(Robolectric.buildActivity(Map34940.class).setup().get(), "material"));
		// Map34938 declares the toolbar meta-data and the dashboard declares none.
		assertEquals("toolbar", LayoutHelper.findLayout(dashboard, Map34938.class.getName()));
		assertNull(LayoutHelper.findLayout(dashboard, Dashboard_000.class.getName()));
		// R.attr.app_bar_layout serves as the fallback and comes back for both the unknown name
		// and null.
		assertEquals(R.layout.toolbar, LayoutHelper.resolveLayoutId("toolbar", R.attr.app_bar_layout));
		assertEquals(R.attr.app_bar_layout, LayoutHelper.resolveLayoutId("no_such_layout", R.attr.app_bar_layout));
		assertEquals(R.attr.app_bar_layout, LayoutHelper.resolveLayoutId(null, R.attr.app_bar_layout));
	}

	@Test
	public void detachedGridHoldsNoAdapter() {
		((ViewGroup) grid.getParent()).removeView(grid);
		// Asserts that removing the grid from its parent leaves it with no adapter.
		assertNull(grid.getAdapter());
	}

}
