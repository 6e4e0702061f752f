package us.belberen.falklandislandsmaps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base class for interstitial advertisement helpers. Holds a single pending action that is run
 * once the interstitial flow has finished.
 */

public abstract class InterstitialHelperBase {
	
	boolean enabled = true;
	private Runnable pendingAction;
	
    protected abstract boolean isShowing();

    protected abstract int getState();
    
    protected abstract boolean tryLoad();
    
    protected abstract void requestLoad();
    
    protected abstract boolean show(Activity activity);

    protected abstract boolean isReady();

    protected void onDismissed() {
    	// default does nothing
    }

    protected void onActivityResumed(Activity activity) {
    	// default does nothing
    }
    
    protected void onActivityPaused(Activity activity) {
    	// default does nothing
    }
    
    /**
     * Loading and failed states both run the pending action here. The ad manager is released on
     * every completion, whatever the state.
     */
    protected final void onLoadComplete() {
    	if (getState() == AdState.LOADING || getState() == AdState.FAILED) {
			runPendingAction();
		}
    	AdManager.release();
    }

    /**
     * After a show, the action runs here only on failure. Otherwise it is left for the other
     * paths.
     */
    protected final void onShowComplete() {
    	if (getState() == AdState.FAILED) {
			runPendingAction();
		}
    	AdManager.release();
    }

    /**
     * Runs the pending action once and clears it.
     */
    private void runPendingAction() {
		// Cleared after it runs, so a later completion callback cannot run the same action twice.
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	/**
     * Stores the action to run after the interstitial and runs it right away when the ad
     * will not be shown.
     *
     * @return the result of {@link #tryLoad()}
     */
    public final boolean showInterstitial(Runnable action) {
    	// Replaces any earlier action that has not run yet.
    	pendingAction = action;
		// In the idle state the action runs at once, but tryLoad is still called below.
		if (getState() == AdState.IDLE) {
			runPendingAction();
			AdManager.release();
		}
		final boolean show = tryLoad();
		// When nothing will be shown, or the ad is already loaded, the action runs now. Otherwise
		// it waits for onLoadComplete or onShowComplete.
		if (!show || (getState() == AdState.LOADED)) {
			runPendingAction();
			AdManager.release();
		}
		return show;
    }

    static boolean awaitingAudioResult;
    static AudioServiceReceiver audioReceiver;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static Context appContext;
    static AudioItem pendingAudioItem;
    
	public static class AudioServiceReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (intent != null) {
		    	if ("".equals(intent.getAction())) {
		    		switch (AudioPlayer.PlaybackState.valueOf(intent.getStringExtra(""))) {
		    	    	case Stopped:
		    	    		break;
		    	    	case Paused:
		    	    		if (awaitingAudioResult) {
			    	    		pendingAudioItem = intent.getParcelableExtra("");
		    	    			awaitingAudioResult = false;
		    	    		}
		    	    		break;
		    	    	case Preparing:
		    	    		break;
		    	    	case Playing:
		    	    		break;
		    	   		default:
		    			}
		    	}
	    	}
	    }

	}

}
