/*
 * ItemViewHolder calls this with the clicked view and itself.
 */
package us.belberen.falklandislandsmaps;

import android.view.View;

public interface ItemClickListener {

	void onItemClick(View view, ItemViewHolder itemHolder);

}
