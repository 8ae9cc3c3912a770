/*
 * Plays short sounds and background music, with volumes stored in the game settings. Sounds are
 * loaded on demand by path through the cache, and the preload methods only warm it for each
 * screen. The cache reports to a SoundDisposer listener. switchMusic creates music players lazily,
 * one per ROKMusic, and updateMusic must be called each frame to pass the frame delta to all of
 * them. release disposes cached sounds and players and drops the singleton, so the next
 * getInstance builds a fresh manager.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.util.FifoCache;
import com.pridevex.roadofkings.util.SeededRandom;

/**
 * Singleton holding one music player per track and a first-in, first-out cache of at most 10 loaded sounds.
 */
public class SoundManager {

	public enum ROKMusic {
        THEME (
           new String[] { "audio/music_theme.mp3" },
           true
        ),
        EXPLORE (
           new String[] { "audio/music_explore.mp3" },
           false
        ),
        /**
         * With two files, COMBAT gets looping false, while THEME and EXPLORE each have one file
         * and loop.
         */
        COMBAT (
           new String[] { "audio/music_combat_0.mp3", "audio/music_combat_1.mp3" },
           true
        );
        
        public final String[] fileNames;
        public final boolean looping;
        public final boolean haltOnInterrupt;
        
        ROKMusic(String[] fileNames, boolean haltOnInterrupt) {
            this.fileNames = fileNames;
            this.haltOnInterrupt = haltOnInterrupt;
            // a single track loops; several tracks are played in turn
            this.looping = this.fileNames.length == 1;
        }
     }    

	/**
	 * Created by getInstance and cleared by release.
	 */
	private static SoundManager instance = null;
	ObjectMap<ROKMusic, MusicPlayer> musicTracks;

	private FifoCache soundCache = new FifoCache(10);
    
  enum MusicState {
    PAUSED,
    PLAYING,
    FADE_TO_PAUSE,
    FADE_TO_STOP,
    FADE_IN
  }

  private SoundManager() {
		musicTracks = new ObjectMap<ROKMusic, MusicPlayer>();
		// The listener is registered in the constructor, so it is in place before the first sound
		// is cached.
		soundCache.setListener(new SoundDisposer(this));
	}
	
	public static SoundManager getInstance() {
		if (instance == null) 
			instance = new SoundManager();
		return instance;
	}
	
	public static void release() {
		// A second call does nothing, because instance is already null.
		if (instance != null) {
			instance.disposeAll();
			instance = null;
		}
	}
	
  // preloads the sounds used by the menu
  public void preloadMenuSounds() {
    loadSound(SoundFiles.clickSound);
  }

  // preloads the sounds used while exploring
  public void preloadExploreSounds() {
    loadSound(SoundFiles.clickSound);
    loadSound(SoundFiles.eatSound);
    loadSound(SoundFiles.starveSound);
    loadSound(SoundFiles.coinsSound);
    loadSound(SoundFiles.huntSuccessSound);
    loadSound(SoundFiles.huntFailureSound);
    loadSound(SoundFiles.stampXSound);
    loadSound(SoundFiles.clickHexSound);
    loadSound(SoundFiles.swish1Sound);
  }

  // preloads the sounds used in combat
  public void preloadCombatSounds() {
    loadSound(SoundFiles.clickSound);
    loadSound(SoundFiles.hit1Sound);
    loadSound(SoundFiles.hit2Sound);
    loadSound(SoundFiles.hit3Sound);
    loadSound(SoundFiles.hit4Sound);
    loadSound(SoundFiles.hit5Sound);
    loadSound(SoundFiles.swish1Sound);
    loadSound(SoundFiles.swish2Sound);
    loadSound(SoundFiles.swish3Sound);
    loadSound(SoundFiles.deathSound);
  }

  public void playSounds(String... soundPaths) {
    // One of the given paths is picked at random and played, so playSounds(hit1, hit2) plays
    // either hit1 or hit2.
    String randomPath = (String)SeededRandom.pickRandomElement(soundPaths, false);
    playSound(randomPath);
  }

	public Sound loadSound(String soundPath) {
	  // Sounds are cached by path. A miss loads the file and adds it, which can push out the
	  // earliest-added entry once 10 are held.
	  Sound sound = (Sound)soundCache.get(soundPath);
    if (sound == null) {
      FileHandle soundFile = RoadOfKings.instance.getAsset(soundPath);
      // Gdx.audio.newSound throws GdxRuntimeException if the file cannot be loaded, and in that
      // case nothing is cached.
      sound = Gdx.audio.newSound(soundFile);
      soundCache.put(soundPath, sound);
    }
      return sound;
	}

	public void playSound(String soundPath) {
	  Sound sound = loadSound(soundPath);
      // do not dispose sound immediately because we would like to cache it in case it is replayed soon
	  sound.play(getSoundVolume());
	}

  public void switchMusic(ROKMusic nextTrack, boolean crossfade) {
    MusicPlayer nextMusic;
    // An existing player for the track is reused, so its state is kept.
    if (musicTracks.containsKey(nextTrack)) 
      nextMusic = musicTracks.get(nextTrack);
    else {
      nextMusic = new MusicPlayer(this, nextTrack, getMusicVolume());
      musicTracks.put(nextTrack, nextMusic);
    }
    for (ROKMusic track : musicTracks.keys()) {
      MusicPlayer mp = musicTracks.get(track);
      if (mp != nextMusic && mp.isActive()) {
        // With crossfade, only the first other active player found is handed the next player and
        // told to fade out, and the method returns without starting nextMusic here.
        if (crossfade) {
          mp.setNextMusic(nextMusic);
          mp.beginFadeOut();
          return;
        }
        // Without crossfade, every other active player is ended at once and the loop carries on.
        mp.onTrackEnd();
      }
    }
    
    // A target that is already active is not restarted.
    if (!nextMusic.isActive()) {
      if (crossfade) {
        nextMusic.fadeIn();
      } else {
        nextMusic.play();
      }
    }
  }

	public float getSoundVolume() {
	  // Falls back to 1.0 when the setting is missing. It is read on every playSound, so a change
	  // applies to the next sound.
	  return RoadOfKings.instance.settings.getFloatOrDefault("soundvolume", 1.0f);
	}
	
	public void setSoundVolume(float volume) {
	   // The value is clamped to 0..1, so 1.5 is stored as 1.0 and -0.2 as 0.0.
	   float clampVolume = Math.max(0.0f, Math.min(1.0f, volume));
	   RoadOfKings.instance.settings.put("soundvolume", clampVolume);
	}

	public float getMusicVolume() {
	  return RoadOfKings.instance.settings.getFloatOrDefault("musicvolume", 1.0f);
	}

	public void setMusicVolume(float volume) {
	  float clampVolume = Math.max(0.0f, Math.min(1.0f, volume));
	  // Existing players change volume at once; players created later read the stored value.
	  for (MusicPlayer mp : musicTracks.values()) {
		  mp.setVolume(clampVolume);
	  }
	  RoadOfKings.instance.settings.put("musicvolume", clampVolume);
	}

  public void updateMusic(float delta) {
     for (ROKMusic track : musicTracks.keys()) 
         musicTracks.get(track).update(delta);
  }

  protected void disposeAll() {
      RoadOfKings.instance.log(LogLevel.INFO, "Disposing sound manager");
      // Each cached sound is stopped and then disposed. Setting soundCache to null afterwards
      // means this instance cannot load sounds again, which is why release also drops the
      // singleton.
      for (Sound sound : (Iterable<Sound>) soundCache.values()) {
          sound.stop();
          sound.dispose();
      }
      soundCache = null;
      // A copy, since release() removes the player from musicTracks.
      for (MusicPlayer music : musicTracks.values().toArray()) {
          music.release();
      }
      musicTracks.clear();
  }

	
}
