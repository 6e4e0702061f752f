/*
 * Dashboards implement this so that DashboardAdapter can reach their binding utils through a cast.
 */
package us.belberen.falklandislandsmaps;

public interface ItemBindingHost {

	ItemBindingUtils getItemBindingUtils();

}
