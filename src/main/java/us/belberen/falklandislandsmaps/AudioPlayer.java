/*
 * Holds the PlaybackState enum; its names travel as broadcast extras.
 */
package us.belberen.falklandislandsmaps;

/**
 * Audio playback as the audio service reports it.
 */
public class AudioPlayer {

	public enum PlaybackState {
		Stopped, Paused, Preparing, Playing
	}

}
