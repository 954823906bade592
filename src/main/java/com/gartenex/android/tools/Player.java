package com.gartenex.android.tools;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Lazy singleton around one MediaPlayer that plays a voice message URL and moves the SeekBar set
 * by setSeekBar while it plays. Creation assumes calls come from the main thread.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static final String TAG = "Player";
	/**
	 * Every caller shares this one MediaPlayer, so a new playUrl stops the current clip.
	 */
	private static Player instance;
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private Handler handler = new Handler(Looper.getMainLooper());

	// Posts itself every second while the player is playing.
	private Runnable updateProgress = new Runnable() {

		@Override
		public void run() {
			// The chain stops by itself once playback pauses or ends.
			if (mediaPlayer.isPlaying()) {
				if (seekBar != null) {
					seekBar.setProgress(mediaPlayer.getCurrentPosition());
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public static Player getInstance() {
		if (instance == null) {
			instance = new Player();
		}
		return instance;
	}

	private Player() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	/**
	 * Stops whatever is playing and starts the given URL from the beginning once it is prepared.
	 */
	public void playUrl(String url) {
		// Drops pending ticks so that none runs against the player while it is being reset.
		handler.removeCallbacks(updateProgress);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "playUrl " + url + ": " + e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		if (seekBar != null) {
			// Max and progress are both in milliseconds.
			seekBar.setMax(mp.getDuration());
			seekBar.setProgress(0);
		}
		handler.post(updateProgress);
	}

	/**
	 * At the end the bar goes back to the start.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateProgress);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
	}
}
