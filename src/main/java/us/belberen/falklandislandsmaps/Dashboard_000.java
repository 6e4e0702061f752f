/*
 * Root dashboard screen that shows a grid of items and opens the activity matching the tapped one;
 * target class names come from a string array resource. The base class drives setup through the
 * overridden hooks: content view, adapter, span layout, decoration, toolbar and ads. The adapter
 * gets this activity both as binding host and as click listener, so binding and taps both come
 * back here. A tap arrives with its view holder, is reduced to a position, id and binding, and is
 * range-checked against the class array before navigating. Item binding helpers are created lazily
 * and held in a static field that every instance shares.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.belberen.falklandislandsmaps.databinding.ItemBinding;

public class Dashboard_000 extends DashboardActivity implements ItemBindingHost, ItemClickListener {

	/**
	 * Being the root dashboard is what turns parent navigation off in isParentReachable.
	 */
	private static final boolean IS_ROOT_DASHBOARD = true;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	private boolean enabled = true;
	private boolean visible = true;

	@Override
	protected boolean isRootDashboard() {
		return IS_ROOT_DASHBOARD;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Dashboard_000_activity_title);
	}

	@Override
	public String[] getClassNamesArray(Context context) {
		// Reads through the given context's resources rather than this activity's. It yields the
		// same array as getParentClassNamesArray.
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// While isRootDashboard returns true the && short-circuits, so the result is false and the
		// parent checker is never asked.
		return !isRootDashboard() && parentChecker.isReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.material_dashboard_vertical_main);
	}

	@Override
	protected DashboardAdapter createAdapter() {
		// Passing this as both ItemBindingHost and ItemClickListener routes item binding and taps
		// back to this activity.
		return new DashboardAdapter(this, this, "16:9");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Dashboard_000_activity_title);
	}

	@Override
	protected boolean getBackgroundImageEnabled() {
		return false;
	}

	@Override
	protected int getBackgroundImageDrawableId() {
		// Zero names no drawable, matching the disabled background image above.
		return 0;
	}


	/**
	 * Being static, one instance is shared by every Dashboard_000 and outlives activity recreation
	 * while the process lives. getItemBindingUtils creates it on first use.
	 */
	private static DashboardItemBindingUtils itemBindingUtils;

	@Override
	public ItemBindingUtils getItemBindingUtils() {
		if (itemBindingUtils == null) {
			itemBindingUtils = new DashboardItemBindingUtils();
		}
		return itemBindingUtils;
	}

	public Class<ItemBinding> getItemBindingClass() {
		return ItemBinding.class;
	}

	public ItemBinding getBinding(ViewDataBinding binding) throws ClassCastException {
		// Class.cast throws ClassCastException when the binding is a different generated type, and
		// returns null for a null binding.
		return ItemBinding.class.cast(binding);
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		// With CLEAR_TOP, an instance already in the task is brought forward and the activities
		// above it are finished, instead of a second dashboard being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void onItemClick(View view, ItemViewHolder itemHolder) {
		// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is changing;
		// the range check in the next method rejects that value.
		final int position = itemHolder.getAdapterPosition();
		final long id = itemHolder.getItemId();
		final ViewDataBinding holderBinding = itemHolder.binding;
		onItemClick(view, position, id, holderBinding);
	}
	
	public void onItemClick(View view, int position, long id, ViewDataBinding viewBinding) {
		final String[] itemTitles = getResources().getStringArray(R.array.activity_000_titles);
		final String[] itemClasses = getResources().getStringArray(R.array.activity_000_classes);
		// The position indexes the class array directly. With three classes, positions 0 to 2
		// navigate, while -1 or 3 do nothing and also skip the click-state reset below.
		if ((position >= 0) && (position < itemClasses.length)) {
			if (useSharedElements) {
				final String layoutName = LayoutHelper.findLayout(this, itemClasses[position]);
				// The target's layout is resolved to choose the title's transition name. The two
				// collapsing app bar layouts pair it with "collapsing_toolbar", and every other
				// layout pairs it with "toolbar".
				final int layoutValue = LayoutHelper.resolveLayoutId(layoutName, R.attr.app_bar_layout);
				boolean layoutHasAppBar = false;
				switch (layoutValue) {
					case R.layout.collapsing_app_bar_no_image:
					case R.layout.collapsing_app_bar_with_image:
						layoutHasAppBar = true;
				}
				final ItemBinding binding = (ItemBinding) viewBinding;
				final ConstraintLayout item_root = binding.itemRoot;
				if (item_root != null) {
					// Adding the item id keeps names distinct per cell; id 7 gives "item_root_7".
					ViewCompat.setTransitionName(item_root, "item_root_" + id);
				}
				final View statusBar = findViewById(android.R.id.statusBarBackground);
				final View navigationBar = findViewById(android.R.id.navigationBarBackground);
				List<Pair> sharedElements = new ArrayList<Pair>(8);
				final TextView item_title = binding.itemTitle;
				if (item_title != null) {
					ViewCompat.setTransitionName(item_title, "item_title_" + id);
					if (layoutHasAppBar) {
						sharedElements.add(Pair.create(item_title, "collapsing_toolbar"));
					} else {
						sharedElements.add(Pair.create(item_title, "toolbar"));
					}
				}
				sharedElements.add(Pair.create(statusBar, android.view.Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
				sharedElements.add(Pair.create(navigationBar, android.view.Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
				sharedElements.add(Pair.create(toolbar, "toolbar"));
				final String className = itemClasses[position];
				sharedElements.toArray(new Pair[sharedElements.size()]);
				Navigator.navigateTo(this, className);
			} else {
				Navigator.navigateTo(this, itemClasses[position]);
			}
			// Both navigation branches reach this reset of the shared static click state.
			ItemClickState.clickInProgress = false;
			ItemClickState.clickCount = 0;
		}
	}

	@Override
	protected boolean isShareActionEnabled() {
		return true;
	}

	@Override
	protected boolean getShowAdsOnDashboard() {
		return true;
	}

	@Override
	protected int getLayoutStyle() {
		return 0;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isHiddenActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected int getDecorationType() {
		return 1;
	}

	@Override
	protected float getDecorationSize() {
		return 4f;
	}

	/**
	 * Column and span limits are fixed constants read by the base layout; landscape allows five
	 * spans where portrait allows four.
	 */
	@Override
	protected int getLayoutColumns() {
		return 4;
	}

	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}

	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}

	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}

	@Override
	protected boolean getLayoutMatchNaturalSpanSize() {
		return true;
	}

	@Override
	protected float getLayoutMinSpanSize() {
		return 180.0f;
	}

	@Override
	protected float getLayoutMaxSpanSize() {
		return 0f;
	}

	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

}
