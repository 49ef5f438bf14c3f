/*
 * Reuses one MediaPlayer in the singleton for every stream. play sets the source and prepares
 * asynchronously, and onPrepared starts playback. state and the episode flag tell callers what is
 * playing, and a pause acts only when the matching kind is playing.
 */
package com.mirabex.tunekast3.controllers;

import android.media.MediaPlayer;

import com.axhive.logging.LogFactory;
import com.google.inject.Singleton;

import java.io.IOException;

/**
 * Plays the radio stream or an episode, one at a time, in one MediaPlayer. Raw state: 0 stopped,
 * 1 preparing, 2 playing, 3 paused.
 */
@Singleton
public class AudioServiceController implements MediaPlayer.OnPreparedListener {

	private final MediaPlayer player = new MediaPlayer();
	private int state = 0;
	private boolean episode;

	public void playRadio(String url) {
		play(url, false);
	}

	public void playEpisode(String url) {
		play(url, true);
	}

	/**
	 * reset() drops the previous stream first, so starting one kind stops the other.
	 */
	private void play(String url, boolean isEpisode) {
		episode = isEpisode;
		player.reset();
		state = 0;
		try {
			player.setDataSource(url);
		} catch (IOException e) {
			// On a bad source the player stays reset and state stays 0, so it reports stopped.
			LogFactory.get().i(AudioServiceController.class, "cannot play " + url + ": " + e);
			return;
		}
		player.setOnPreparedListener(this);
		// Set to preparing before prepareAsync, so isRadioPlaying and isEpisodePlaying stay false
		// until onPrepared runs.
		state = 1;
		player.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		state = 2;
	}

	public boolean isRadioPlaying() {
		return !episode && state == 2;
	}

	public boolean isEpisodePlaying() {
		return episode && state == 2;
	}

	public void pauseRadio() {
		if (isRadioPlaying()) {
			pause();
		}
	}

	public void pauseEpisode() {
		if (isEpisodePlaying()) {
			pause();
		}
	}

	private void pause() {
		player.pause();
		state = 3;
	}

	public int getRawAudioServiceState() {
		return state;
	}
}
