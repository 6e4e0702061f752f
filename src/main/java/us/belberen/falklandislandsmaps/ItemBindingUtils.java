/*
 * DashboardAdapter calls createBinding when it needs a tile view, and bind each time a position is
 * shown in that view.
 */
package us.belberen.falklandislandsmaps;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Makes and fills the binding of one dashboard item.
 */
public interface ItemBindingUtils {

	ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup parent, String aspectRatio);

	void bind(ViewDataBinding binding, Context context, int position);

}
