/*
 * A static flag and counter that ItemViewHolder sets on each accepted click; they stay set until
 * reset.
 */
package us.belberen.falklandislandsmaps;

/**
 * Click state shared by the dashboard's tiles, so that one click is handled at a time.
 */
public final class ItemClickState {

	public static boolean clickInProgress;
	public static int clickCount;

	private ItemClickState() {
	}

}
