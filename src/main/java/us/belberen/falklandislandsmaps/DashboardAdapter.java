/*
 * Adapts the dashboard grid to one tile per class name that the activity returns. The count is
 * read once in the constructor, so it stays fixed for the adapter's life. Creating and binding
 * tiles is left to the ItemBindingUtils of the activity, which must implement ItemBindingHost or
 * the cast throws ClassCastException.
 */
package us.belberen.falklandislandsmaps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * One tile for each screen that the dashboard lists, made and filled by the host's binding utils.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {

	private final DashboardActivity activity;
	private final ItemClickListener listener;
	private final String aspectRatio;
	private final int itemCount;

	public DashboardAdapter(DashboardActivity activity, ItemClickListener listener, String aspectRatio) {
		this.activity = activity;
		this.listener = listener;
		this.aspectRatio = aspectRatio;
		this.itemCount = activity.getClassNamesArray(activity).length;
		// Ids equal positions, and those stay stable because the item count never changes.
		setHasStableIds(true);
	}

	private ItemBindingUtils getItemBindingUtils() {
		return ((ItemBindingHost) activity).getItemBindingUtils();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(getItemBindingUtils().createBinding(LayoutInflater.from(parent.getContext()), parent, aspectRatio), listener);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		getItemBindingUtils().bind(holder.binding, activity, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

}
