/*
 * Routes banner and interstitial requests to the ad network. Every screen's onCreate calls start,
 * but the setup runs only for the first new application context. It stores that context, the local
 * broadcast manager and an audio receiver in InterstitialHelperBase's static fields, builds the
 * one shared interstitial helper, and initializes the network. The network's callback then reaches
 * only the screen that triggered it. showInterstitial parks the calling activity in the static
 * activity field for the helper's tryLoad, and release clears it. showInterstitial must follow
 * start, because interstitialHelper stays null until start assigns it.
 */
package us.belberen.falklandislandsmaps;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import adnetwork.AdNetwork;

/**
 * Banners and interstitials from the ad network. The first screen that opens starts the network,
 * and that screen's onDelayedAdLoad runs once the network is ready.
 */
public final class AdManager {

	// The activity of the interstitial in progress, held until release.
	static Activity activity;
	/**
	 * Created once in start and shared by every screen afterwards.
	 */
	private static InterstitialHelperBase interstitialHelper;

	private AdManager() {
	}

	/**
	 * Starts the ad network once per application and registers the audio receiver.
	 */
	static void start(final AndromoActivity firstActivity) {
		final Context appContext = firstActivity.getApplicationContext();
		// The identity check sends every later screen back here. So the receiver is registered and
		// the network initialized once per application context.
		if (appContext == InterstitialHelperBase.appContext) {
			return;
		}
		InterstitialHelperBase.appContext = appContext;
		InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(appContext);
		InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
		InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
		interstitialHelper = new NetworkInterstitialHelper(appContext);
		AdNetwork.initialize(appContext, new AdNetwork.InitializationListener() {
			@Override
			public void onInitialized() {
				// Only the first screen is told. Screens created after the network is ready load
				// their banner from onCreate instead, as DashboardActivity does.
				firstActivity.onDelayedAdLoad();
			}
		});
	}

	/**
	 * Puts a banner in the layout, replacing what is there, once the network is ready.
	 */
	public static void loadBanner(Activity activity, ViewGroup layout) {
		// Before the network is ready this does nothing, and the later onDelayedAdLoad call fills
		// the layout. Clearing the layout first keeps repeated calls from stacking banners.
		if (layout != null && AdNetwork.isReady()) {
			layout.removeAllViews();
			layout.addView(AdNetwork.createBanner(activity));
		}
	}

	/**
	 * Shows an interstitial if one is loaded and runs the action when the interstitial is done.
	 */
	public static void showInterstitial(Activity activity, Runnable action) {
		// Stored for the helper's tryLoad, which shows the ad on this activity.
		AdManager.activity = activity;
		interstitialHelper.showInterstitial(action);
	}

	public static void release() {
		activity = null;
	}

	/**
	 * Keeps the load state in its own field, set by the listener callbacks, and leaves loading and
	 * showing to the network's Interstitial.
	 */
	private static final class NetworkInterstitialHelper extends InterstitialHelperBase {

		private final AdNetwork.Interstitial interstitial;
		private int state = AdState.IDLE;

		NetworkInterstitialHelper(Context context) {
			interstitial = new AdNetwork.Interstitial(context, new AdNetwork.InterstitialListener() {
				@Override
				public void onLoaded() {
					// Success and failure both end in onLoadComplete, so an action waiting on the
					// load resumes either way.
					state = AdState.LOADED;
					onLoadComplete();
				}

				@Override
				public void onFailedToLoad() {
					state = AdState.FAILED;
					onLoadComplete();
				}
			});
		}

		@Override
		protected boolean isShowing() {
			return interstitial.isShowing();
		}

		@Override
		protected int getState() {
			return state;
		}

		/**
		 * Shows the interstitial when one is loaded; otherwise asks for one for the next time.
		 */
		@Override
		protected boolean tryLoad() {
			// Shows on the activity stored in AdManager.activity, which showInterstitial sets
			// before calling the helper.
			if (isReady()) {
				return show(activity);
			}
			// Nothing is loaded yet: a request is started for the next time, and false tells the
			// caller nothing was shown.
			requestLoad();
			return false;
		}

		@Override
		protected void requestLoad() {
			// The state is set before load(), so a listener callback that arrives during load() is
			// not overwritten.
			state = AdState.LOADING;
			interstitial.load();
		}

		@Override
		protected boolean show(Activity activity) {
			return interstitial.show(activity);
		}

		@Override
		protected boolean isReady() {
			return interstitial.isLoaded();
		}
	}

}
