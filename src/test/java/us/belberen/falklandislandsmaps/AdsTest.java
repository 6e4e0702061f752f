/*
 * Robolectric tests of the ad flow. The first test checks that a banner appears only after the
 * paused main looper runs the network's ready callback. It also checks that a later screen keeps
 * exactly one banner when onDelayedAdLoad repeats. Another test sends local broadcasts to the
 * audio receiver, and another checks Glide's decode format. The interstitial tests use
 * TestInterstitial, whose state and show result are fixed, to pin down when InterstitialHelperBase
 * runs the pending action.
 */
package us.belberen.falklandislandsmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void bannerComesWithTheDelayedLoadAndDoesNotStack() {
		// With the looper paused the ready callback has not run, so the banner count stays 0 until
		// idle().
		shadowOf(Looper.getMainLooper()).pause();
		final Map34938 first = Robolectric.buildActivity(Map34938.class).create().get();
		final ViewGroup firstAds = first.findViewById(R.id.contentAdLayout);
		assertEquals(0, firstAds.getChildCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, firstAds.getChildCount());

		// Created after the network is ready, so its own onCreate adds the banner, and the extra
		// onDelayedAdLoad must not add a second one.
		final Map34939 later = Robolectric.buildActivity(Map34939.class).setup().get();
		final ViewGroup laterAds = later.findViewById(R.id.contentAdLayout);
		assertEquals(1, laterAds.getChildCount());
		later.onDelayedAdLoad();
		assertEquals(1, laterAds.getChildCount());
	}

	@Test
	public void audioReceiverTakesPausedPlayback() {
		Robolectric.buildActivity(Dashboard_000.class).setup();
		final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		// Set by hand to mark a pending audio result. A Playing report leaves it set, and only
		// Paused clears it.
		InterstitialHelperBase.awaitingAudioResult = true;
		broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioPlayer.PlaybackState.Playing.name()));
		assertTrue(InterstitialHelperBase.awaitingAudioResult);
		broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioPlayer.PlaybackState.Paused.name()));
		assertFalse(InterstitialHelperBase.awaitingAudioResult);
	}

	@Test
	public void glideUsesTheAppModule() throws Exception {
		// Reads Glide's private decodeFormat by reflection to confirm the configured format is
		// ARGB_8888.
		final Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
		decodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(RuntimeEnvironment.getApplication())));
	}

	/** An interstitial whose state and load result the test sets. */
	private static final class TestInterstitial extends InterstitialHelperBase {
		int state;
		boolean willShow;

		TestInterstitial(int state, boolean willShow) {
			this.state = state;
			this.willShow = willShow;
		}

		@Override
		protected boolean isShowing() {
			return false;
		}

		@Override
		protected int getState() {
			return state;
		}

		@Override
		protected boolean tryLoad() {
			return willShow;
		}

		@Override
		protected void requestLoad() {
		}

		@Override
		protected boolean show(Activity activity) {
			return willShow;
		}

		@Override
		protected boolean isReady() {
			return state == AdState.LOADED;
		}
	}

	private static final class CountingAction implements Runnable {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	@Test
	public void interstitialRunsTheActionOnceByState() {
		final CountingAction idle = new CountingAction();
		// IDLE with a show that succeeds: the action runs once at once.
		new TestInterstitial(AdState.IDLE, true).showInterstitial(idle);
		assertEquals(1, idle.runs);

		final CountingAction loaded = new CountingAction();
		new TestInterstitial(AdState.LOADED, true).showInterstitial(loaded);
		assertEquals(1, loaded.runs);

		final CountingAction notShown = new CountingAction();
		// LOADING with a show that returns false: the action still runs right away.
		new TestInterstitial(AdState.LOADING, false).showInterstitial(notShown);
		assertEquals(1, notShown.runs);

		final CountingAction loading = new CountingAction();
		// LOADING with a show that succeeds: the action waits for onLoadComplete, and a second
		// completion does not run it again.
		final TestInterstitial whileLoading = new TestInterstitial(AdState.LOADING, true);
		whileLoading.showInterstitial(loading);
		assertEquals(0, loading.runs);
		whileLoading.onLoadComplete();
		assertEquals(1, loading.runs);
		whileLoading.onLoadComplete();
		assertEquals(1, loading.runs);
	}

	@Test
	public void interstitialRunsTheActionWhenTheShowFails() {
		final CountingAction action = new CountingAction();
		final TestInterstitial interstitial = new TestInterstitial(AdState.LOADING, true);
		interstitial.showInterstitial(action);
		interstitial.state = AdState.LOADED;
		// After onShowComplete, LOADED leaves the action waiting and FAILED runs it.
		interstitial.onShowComplete();
		assertEquals(0, action.runs);
		interstitial.state = AdState.FAILED;
		interstitial.onShowComplete();
		assertEquals(1, action.runs);
	}

}
