/*
 * Wraps a tile binding and forwards clicks to the listener. The shared ItemClickState flag gates
 * each click, so taps that arrive before the flag is cleared are dropped.
 */
package us.belberen.falklandislandsmaps;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one dashboard item. A click is passed on unless another one is in progress.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public final ViewDataBinding binding;
	private final ItemClickListener listener;

	public ItemViewHolder(ViewDataBinding binding, ItemClickListener listener) {
		super(binding.getRoot());
		this.binding = binding;
		this.listener = listener;
		// The holder itself listens for clicks on its root view.
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (!ItemClickState.clickInProgress) {
			// The flag is set before the listener call, so a click raised during onItemClick is
			// ignored.
			ItemClickState.clickInProgress = true;
			ItemClickState.clickCount++;
			listener.onItemClick(view, this);
		}
	}

}
