/*
 * Playback commands that MusicControlReceiver calls on MyApplication's music object.
 */
package com.dorsarex.music.constant;

public interface MusicControl {

	void onStop();

	void onPlay();

	void onPause();
	
	void onContinue();

	void onReset();

}
