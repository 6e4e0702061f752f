/*
 * Binding for the item layout. inflate creates the view without attaching it, and the constructor
 * looks up item_root and item_title once, so holders reuse the fields without further searches.
 */
package us.belberen.falklandislandsmaps.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.belberen.falklandislandsmaps.R;

/**
 * Binding of layout item.xml.
 */
public class ItemBinding extends ViewDataBinding {

	public final ConstraintLayout itemRoot;
	public final TextView itemTitle;

	protected ItemBinding(View root) {
		super(root);
		itemRoot = root.findViewById(R.id.item_root);
		itemTitle = root.findViewById(R.id.item_title);
	}

	public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
		// attachToRoot false leaves adding the view to the RecyclerView, which attaches holder
		// views itself.
		return new ItemBinding(inflater.inflate(R.layout.item, parent, false));
	}

}
