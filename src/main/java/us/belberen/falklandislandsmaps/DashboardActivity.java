/*
 * Builds a dashboard screen on top of AndromoActivity. After the base onCreate has set the
 * content, it configures the RecyclerView: a grid whose span count depends on orientation, one
 * fixed span size for every tile, optional equal spacing, the subclass's adapter and an optional
 * background. It then tries a banner, and tries again in onDelayedAdLoad, so the banner appears
 * whether or not the ad network was ready at creation. When enabled, a Share item sends the app
 * name and store address through a chooser.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the dashboards: a grid of tiles, one a screen, with a banner and a Share item.
 */
public abstract class DashboardActivity extends AndromoActivity {

	/**
	 * True from API 21, the level where shared-element transitions are available.
	 */
	protected boolean useSharedElements = Build.VERSION.SDK_INT >= 21;

	protected abstract boolean isRootDashboard();

	public abstract String[] getClassNamesArray(Context context);

	protected abstract DashboardAdapter createAdapter();

	protected abstract boolean getBackgroundImageEnabled();

	protected abstract int getBackgroundImageDrawableId();

	protected abstract boolean isShareActionEnabled();

	protected abstract boolean getShowAdsOnDashboard();

	protected abstract int getLayoutStyle();

	protected abstract boolean isHiddenActivity();

	protected abstract int getDecorationType();

	protected abstract float getDecorationSize();

	protected abstract int getLayoutColumns();

	protected abstract int getLayoutMinSpans();

	protected abstract int getLayoutMaxSpansPortrait();

	protected abstract int getLayoutMaxSpansLandscape();

	protected abstract boolean getLayoutMatchNaturalSpanSize();

	protected abstract float getLayoutMinSpanSize();

	protected abstract float getLayoutMaxSpanSize();

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first: it sets the content that holds recyclerView and starts the ad network.
		super.onCreate(savedInstanceState);
		final RecyclerView recyclerView = findViewById(R.id.recyclerView);
		final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		final int spanCount = landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
		// Each tile takes min(minSpans, spanCount) spans. For example, 3 landscape spans with a
		// minimum of 2 give tiles of 2 spans, so one tile per row. The cap keeps a tile from
		// asking for more spans than a row has.
		final int itemSpans = Math.min(getLayoutMinSpans(), spanCount);
		final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return itemSpans;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		// Only decoration type 1 adds spacing; any other value leaves tiles flush.
		if (getDecorationType() == 1) {
			// The size is in dp, scaled by display density and rounded. For example, 4 at density
			// 2.75 gives 11 px on every side, so neighbouring tiles sit 22 px apart.
			final int spacing = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density);
			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					outRect.set(spacing, spacing, spacing, spacing);
				}
			});
		}
		recyclerView.setAdapter(createAdapter());
		if (getBackgroundImageEnabled()) {
			recyclerView.setBackgroundResource(getBackgroundImageDrawableId());
		}
		// Does nothing until the network is ready; onDelayedAdLoad repeats the call then.
		loadBanner();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// AdManager.loadBanner clears the layout before adding, so this repeat call does not add a
		// second banner.
		loadBanner();
	}

	private void loadBanner() {
		if (getShowAdsOnDashboard()) {
			AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isShareActionEnabled()) {
			// Uses the R.id.share id that onOptionsItemSelected matches below.
			menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share) {
			final Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			// The text is the app name, a space, then the store address ending in this package
			// name.
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
			// A chooser lets the user pick the receiving app, and returning true keeps the base
			// class from handling the item.
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			return true;
		}
		// Other items, Up among them, go on to AndromoActivity.
		return super.onOptionsItemSelected(item);
	}

}
