/*
 * Plays effects and looping music from assets, keyed by asset path. Effects are loaded into one
 * SoundPool on first use, and each music path gets its own prepared MediaPlayer, kept until
 * releaseMusic. The playing set remembers which tracks should sound, so setSoundEnabled can pause
 * them all and later restart exactly those. Every method is synchronized on the class, so the maps
 * and the volume stay consistent across threads.
 */
package com.ly.cat.td.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ly.cat.td.MainActivity;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Sound effects through a SoundPool and looping music through one MediaPlayer per track, all
 * from assets. Settings.soundOn mutes both; the volume runs from 0 to 100.
 */
public final class SoundPlayer {

	/** Volume change of one press of a volume key. */
	public static int volumeStep = 10;

	/**
	 * Starts at 0; within this class only adjustVolume changes it.
	 */
	private static int volume;
	private static SoundPool pool;
	private static final HashMap<String, Integer> sounds = new HashMap<String, Integer>();
	private static final HashMap<String, MediaPlayer> music = new HashMap<String, MediaPlayer>();
	/** Tracks that play while sound is on. */
	private static final HashSet<String> playing = new HashSet<String>();

	private SoundPlayer() {
	}

	private static AssetFileDescriptor openFd(String path) throws java.io.IOException {
		return MainActivity.getGameView().getAssets2().openFd(path);
	}

	public static synchronized void loadSound(String path) {
		if (pool == null) {
			// Created on first load, with up to 8 effects at once on the music stream.
			pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}
		if (!sounds.containsKey(path)) {
			try {
				AssetFileDescriptor fd = openFd(path);
				// SoundPool.load returns an id at once but loads asynchronously, so the very first
				// play of a new sound may be silent.
				sounds.put(path, pool.load(fd, 1));
				fd.close();
			} catch (Exception e) {
				// On failure the path stays unmapped, so play() skips it and the next call tries
				// to load it again.
				e.printStackTrace();
			}
		}
	}

	public static synchronized void play(String path) {
		if (Settings.soundOn) {
			loadSound(path);
			Integer id = sounds.get(path);
			if (id != null) {
				// The volume maps to 0..1, so 60 plays at 0.6 on both sides. Priority 1, loop 0
				// plays once, and rate 1 is normal speed.
				pool.play(id, volume / 100f, volume / 100f, 1, 0, 1f);
			}
		}
	}

	public static synchronized void releaseSound(String path) {
		Integer id = sounds.remove(path);
		// A path never loaded gives null here, so the pool isn't touched and may still be null.
		if (id != null) {
			pool.unload(id);
		}
	}

	/** Starts the track looping, or resumes it where it was paused. */
	public static synchronized void playMusic(String path) {
		MediaPlayer player = music.get(path);
		if (player == null) {
			try {
				AssetFileDescriptor fd = openFd(path);
				player = new MediaPlayer();
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				player.setLooping(true);
				// prepare() blocks until the track is ready, so start() below can follow at once.
				player.prepare();
				music.put(path, player);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed track is neither cached nor marked playing; the next call tries again.
				return;
			}
		}
		// Marked even while sound is off, so turning sound on later starts it.
		playing.add(path);
		player.setVolume(volume / 100f, volume / 100f);
		if (Settings.soundOn && !player.isPlaying()) {
			player.start();
		}
	}

	/** Stops the track and rewinds it. */
	public static synchronized void stopMusic(String path) {
		// Pausing first also drops the track from playing, so unmuting won't restart it.
		pauseMusic(path);
		MediaPlayer player = music.get(path);
		if (player != null) {
			player.seekTo(0);
		}
	}

	public static synchronized void pauseMusic(String path) {
		playing.remove(path);
		MediaPlayer player = music.get(path);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static synchronized void releaseMusic(String path) {
		playing.remove(path);
		MediaPlayer player = music.remove(path);
		if (player != null) {
			player.release();
		}
	}

	/** Mutes or unmutes music and effects. */
	public static synchronized void setSoundEnabled(boolean on) {
		Settings.soundOn = on;
		// Muting pauses every cached track. Unmuting restarts only those still in playing, not
		// ones paused or stopped on purpose.
		for (String path : music.keySet()) {
			MediaPlayer player = music.get(path);
			if (!on && player.isPlaying()) {
				player.pause();
			} else if (on && playing.contains(path) && !player.isPlaying()) {
				player.start();
			}
		}
	}

	/** Changes the volume by delta, within 0 to 100. */
	public static synchronized void adjustVolume(int delta) {
		// Clamps: 95 + 10 gives 100 and 5 - 10 gives 0. Effects pick up the new volume at their
		// next play().
		volume = Math.max(0, Math.min(100, volume + delta));
		for (MediaPlayer player : music.values()) {
			player.setVolume(volume / 100f, volume / 100f);
		}
	}
}
