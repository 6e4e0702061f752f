/*
 * Inflates a tile and sets the title view's constraint aspect ratio to the string the adapter
 * passes. On bind it fills the title for a position from the activity_000_titles array resource.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import us.belberen.falklandislandsmaps.databinding.ItemBinding;

/**
 * Dashboard tiles: an ItemBinding titled from activity_000_titles.
 */
public class DashboardItemBindingUtils implements ItemBindingUtils {

	@Override
	public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup parent, String aspectRatio) {
		final ItemBinding binding = ItemBinding.inflate(inflater, parent);
		final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.itemTitle.getLayoutParams();
		// Takes a ConstraintLayout ratio string such as "1:1". The params are set again so that
		// the view is laid out with the new ratio.
		params.dimensionRatio = aspectRatio;
		binding.itemTitle.setLayoutParams(params);
		return binding;
	}

	@Override
	public void bind(ViewDataBinding binding, Context context, int position) {
		// The array is read on every bind. It must be at least as long as the list of class names,
		// or a position past its end throws ArrayIndexOutOfBoundsException.
		final String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		((ItemBinding) binding).itemTitle.setText(titles[position]);
	}

}
