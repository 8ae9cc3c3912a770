/*
 * Plays one music track, which may span several files, and fades it in or out through a small
 * state machine. The constructor picks a random starting file and loads it paused. play starts the
 * track at full level, while fadeIn and beginFadeOut set fade states that update advances each
 * frame. When a fade-out reaches silence, onTrackEnd stops or pauses this player and starts the
 * chained nextMusic fading in. A stopping player unloads its file and removes its track from the
 * SoundManager's musicTracks, after which update returns false.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.ui.SoundManager.MusicState;
import com.pridevex.roadofkings.ui.SoundManager.ROKMusic;
import com.pridevex.roadofkings.util.SeededRandom;

class MusicPlayer {
	public MusicPlayer(SoundManager manager, ROKMusic track, float volume) {
		this.manager = manager;
		this.track = track;

		trackIndex = SeededRandom.nextIntInRange(0, this.track.fileNames.length - 1, false);
		state = MusicState.PAUSED;
		this.volume = volume;
		fadeLevel = 1;

		RoadOfKings.instance.log(LogLevel.INFO, "Initializing music: " + track.fileNames[trackIndex]);
		loadTrack();
	}

	public void setVolume(float volume) {
		RoadOfKings.instance.log(LogLevel.INFO, "Setting volume: " + volume);
		this.volume = volume;
		// The output is fadeLevel times volume, so changing the volume mid-fade keeps the fade's
		// proportion.
		music.setVolume(fadeLevel * volume);
	}

	public void play() {
		RoadOfKings.instance.log(LogLevel.INFO, "Playing music.");
		state = MusicState.PLAYING;
		fadeLevel = 1;
		music.setVolume(volume);
		music.play();
		music.setLooping(track.looping);
	}

	public void setNextMusic(MusicPlayer nextMusic) {
		this.nextMusic = nextMusic;
	}

	public void fadeIn() {
		if (state != MusicState.PLAYING) {
			state = MusicState.FADE_IN;
			fadeLevel = 0;
			music.setVolume(0);
			music.play();
			music.setLooping(track.looping);
		}
	}

	public void beginFadeOut() {
		if (track.haltOnInterrupt) {
			state = MusicState.FADE_TO_STOP;
		} else {
			state = MusicState.FADE_TO_PAUSE;
		}
	}

	public boolean update(float delta) {
		boolean result = true;

		// Move on to the next file of the track once the current one has finished.
		if (state == MusicState.PLAYING && !music.isPlaying() && track.fileNames.length > 1) {
			trackIndex++;
			// The index wraps around, so with three files index 2 is followed by 0. Single-file
			// tracks never advance here; only setLooping repeats them.
			if (trackIndex >= track.fileNames.length) {
				trackIndex = 0;
			}
			loadTrack();
			play();
		}

		if (state != MusicState.PLAYING && state != MusicState.PAUSED) {
			// The fade rate is 0.34 of full level per second, so a complete fade in or out takes
			// about 2.9 seconds (1 / 0.34).
			float fadeSpeed = 0.34f * delta;
			if (state == MusicState.FADE_TO_STOP || state == MusicState.FADE_TO_PAUSE) {
				fadeLevel = Math.max(0, fadeLevel - fadeSpeed);
			} else if (state == MusicState.FADE_IN) {
				fadeLevel = Math.min((fadeLevel + fadeSpeed), 1);
			}

			music.setVolume(fadeLevel * volume);

			if (fadeLevel <= 0) {
				onTrackEnd();
			} else if (fadeLevel >= 1) {
				state = MusicState.PLAYING;
			}

			// onTrackEnd may have released the file, and the false result tells the caller that
			// this player is finished.
			if (music == null) {
				result = false;
			}
		} else if (music == null) {
			result = false;
		}
		return result;
	}

	public void onTrackEnd() {
		if (state == MusicState.FADE_TO_STOP) {
			release();
		} else {
			music.pause();
			state = MusicState.PAUSED;
		}

		if (nextMusic != null) {
			nextMusic.fadeIn();
		}
	}

	public void release() {
		unloadTrack();
		manager.musicTracks.remove(track);
	}

	public boolean isActive() {
		// Fading states count as active, so only a paused player is idle.
		return state != MusicState.PAUSED;
	}

	private void loadTrack() {
		if (music != null) {
			unloadTrack();
		}

		FileHandle handle = RoadOfKings.instance.getAsset(track.fileNames[trackIndex]);
		RoadOfKings.instance.log(LogLevel.INFO, "Loading music file: " + handle.path());
		music = Gdx.audio.newMusic(handle);
	}

	private void unloadTrack() {
		if (music != null) {
			music.stop();
			music.dispose();
			music = null;
		}
	}

	final SoundManager manager;
	private ROKMusic track;
	private int trackIndex;
	private MusicState state;
	private float volume;
	/**
	 * Fade multiplier kept between 0 and 1 and applied on top of volume.
	 */
	private float fadeLevel;
	private Music music;
	private MusicPlayer nextMusic;
}
