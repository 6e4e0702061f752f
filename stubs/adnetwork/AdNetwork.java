/*
 * Stand-in for an ad network's SDK; no real network is reached. It becomes ready once the main
 * looper turns after initialize, its banner is a plain view with the word "Ad", and its
 * interstitial never fills: every load fails.
 */
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

	public interface InitializationListener {
		void onInitialized();
	}

	public interface InterstitialListener {
		void onLoaded();

		void onFailedToLoad();
	}

	private static boolean ready;

	private AdNetwork() {
	}

	public static void initialize(Context context, final InitializationListener listener) {
		ready = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				listener.onInitialized();
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	public static View createBanner(Context context) {
		final TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return banner;
	}

	public static final class Interstitial {

		private final InterstitialListener listener;

		public Interstitial(Context context, InterstitialListener listener) {
			this.listener = listener;
		}

		public void load() {
			listener.onFailedToLoad();
		}

		public boolean isLoaded() {
			return false;
		}

		public boolean isShowing() {
			return false;
		}

		public boolean show(Activity activity) {
			return false;
		}
	}

}
