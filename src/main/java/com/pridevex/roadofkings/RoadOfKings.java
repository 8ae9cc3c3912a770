/*
 * Runs a libGDX game as its application listener, holding the screen stack, the simulation,
 * settings, login flow, save files and a record-and-replay system for player input. Each frame,
 * updateFrame clamps the time step, advances the Sim, then updates and renders the top screen,
 * pushing a temporary title screen while the stack is empty. Methods that ask the player something
 * (options, title messages, map moves, combat choices) take their answer from the recorded input
 * nodes of the current day while replaying, and otherwise show a popup or screen and attach a
 * follow-up callback to its promise. On each DAY_CHANGED event a new per-day input list is opened
 * with the random seed and next combatant id, and from day 1 the serialized sim plus all inputs
 * are written as XOR-masked gzip XML. loadGame reads that file back, rebuilds the per-day lists
 * and turns replay on; the static instance is set in the constructor and cleared in dispose.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileHandleInputStreamProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.loaders.ScriptCacheLoader;
import com.pridevex.roadofkings.session.SessionClient;
import com.pridevex.roadofkings.sim.BattleState;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Hex;
import com.pridevex.roadofkings.sim.HexMap;
import com.pridevex.roadofkings.sim.HighScores;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.Sim.SimEvent;
import com.pridevex.roadofkings.sim.actions.AdvanceDay;
import com.pridevex.roadofkings.sim.actions.LoadingAction;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.popups.BasePopup;
import com.pridevex.roadofkings.ui.popups.ButtonListPopup;
import com.pridevex.roadofkings.ui.popups.MessagePopup;
import com.pridevex.roadofkings.ui.screens.BaseScreen;
import com.pridevex.roadofkings.ui.screens.DifficultyScreen;
import com.pridevex.roadofkings.ui.screens.ScoresScreen;
import com.pridevex.roadofkings.ui.screens.SettingsScreen;
import com.pridevex.roadofkings.ui.screens.TitleScreen;
import com.pridevex.roadofkings.ui.screens.combat.CombatScreen;
import com.pridevex.roadofkings.ui.screens.map.MapScreen;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.EncryptedFileProcessor;
import com.pridevex.roadofkings.util.IniFile;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.util.Pair;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;
import com.pridevex.roadofkings.util.XorInputStream;
import com.pridevex.roadofkings.util.XorOutputStream;
import com.pridevex.roadofkings.csv.CsvReader;
import com.pridevex.roadofkings.csv.CsvRow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.EnumSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class RoadOfKings implements ApplicationListener {
	/**
	 * Declared from least to most severe; log filters with compareTo, so this order is the filter
	 * order.
	 */
	public static enum LogLevel {
		DEBUG, INFO, WARNING, ERROR;
	}

	/**
	 * Set by the constructor and cleared at the end of dispose; most methods here reach shared
	 * objects through it rather than through this.
	 */
	public static RoadOfKings instance;

	public Sim sim;
	public HighScores gameData;
	public IniFile settings;
	public SessionClient accountService;
	public AtlasSkin uiSkin;
	private ScriptCacheLoader scriptCacher;
	/**
	 * Maps a tip's "state" column to an Array of Pair(tipId, row), holding only tips not yet
	 * marked seen in settings.
	 */
	private ObjectMap tips;
	private String version;
	private String title;
	MapScreen mapScreen;
	private CombatScreen combatScreen;
	private Array<TextureAtlas> atlases;
	private String mode;
	protected Platform platform;
	private boolean loaded;
	/**
	 * Seconds since the previous frame, capped at 0.1 in updateFrame.
	 */
	private float delta;
	/**
	 * nanoTime of the previous frame, pushed forward by endPause so paused time is not counted as
	 * frame time.
	 */
	private long lastTime;
	private long pauseStart;
	/**
	 * Nesting count for beginPause/endPause; only the outermost pair records and applies the pause
	 * length.
	 */
	private int pauseDepth;
	/**
	 * Screen stack; the last element is the active screen.
	 */
	private Array<PendingScreen> screens;
	/**
	 * Files listed here are deleted in dispose if they still exist.
	 */
	Array<FileHandle> tempFiles;
	/**
	 * One Array of ElementNode per day, indexed by sim.day; the last entry is the one recordInput
	 * appends to.
	 */
	private Array<Array> recordedInputs;
	/**
	 * XML text of the sim captured by serializeSim at a day change or after loading; writeSaveFile
	 * writes nothing without it.
	 */
	private String savedSimState;
	/**
	 * Read position within the current day's recorded inputs while replaying; reset to 0 at each
	 * DAY_CHANGED.
	 */
	private int replayIndex;
	boolean replaying;
	private boolean profiling;
	private Array debugMessages;
	protected LogLevel logLevel;
	private String loadPath;
	private FileHandleResolver resolver;

	/**
	 * Needs uiSkin to exist; the atlas is kept in atlases so dispose can free its textures.
	 */
	public void loadAtlas(String fileName) {
		TextureAtlas atlas = new TextureAtlas(instance.getAsset(fileName));
		uiSkin.addRegions(atlas);
		atlases.add(atlas);
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	/**
	 * Only the first of nested calls stamps the start time, so overlapping pauses count once.
	 */
	public void beginPause() {
		if (pauseDepth == 0) {
			pauseStart = System.nanoTime();
		}
		pauseDepth++;
	}

	public void endPause() {
		// When the outermost pause ends, lastTime moves forward by the paused span, e.g. a pause
		// from 5 s to 8 s adds 3 s, so the next frame's delta excludes it.
		if (--pauseDepth == 0) {
			final long now = System.nanoTime();
			lastTime += (now - pauseStart);
		}
	}

	/**
	 * Returns the nanoTime of the last frame, shifted by any pauses, not an elapsed duration.
	 */
	public long getGameTime() {
		return lastTime;
	}

	/**
	 * The covered screen only loses its popups; it stays on the stack and gets show() again when
	 * popScreen exposes it. Callers pass true for screens built on the spot (title, scores,
	 * settings, difficulty) and false for the reused map and combat screens.
	 */
	public void pushScreen(BaseScreen screen, boolean dontSave) {
		if (screens.size > 0) {
			final PendingScreen old = screens.peek();
			old.screen.clearPopups();
			instance.log(LogLevel.INFO, "Hiding screen: %s",
					old.screen.getScreenName());
		}
		final PendingScreen pending = new PendingScreen(this, screen, dontSave);
		screens.add(pending);
		if (pending.screen != null) {
			instance.log(LogLevel.INFO, "Activating screen: %s",
					pending.screen.getScreenName());
			pending.screen.show();
		}
	}

	public void handleBack() {
		final BaseScreen screen = getCurrentScreen();
		// A screen with nested screens of its own gets to close those first through a
		// ScreenListener instead of being popped.
		if (screen.hasScreens()) {
			screen.afterScreens(new ScreenListener(this));
		} else {
			popScreen();
		}
	}

	/**
	 * Entries with transient_ set are disposed when popped. Others, such as the map and combat screens,
	 * are only hidden and can be pushed again.
	 */
	protected void popScreen() {
		if (screens.size > 0) {
			final PendingScreen old = screens.pop();
			old.screen.clearPopups();
			if (old.transient_) {
				old.screen.dispose();
				instance.log(LogLevel.INFO, "Disposing screen: %s",
						old.screen.getScreenName());
			} else {
				instance.log(LogLevel.INFO, "Hiding screen: %s",
						old.screen.getScreenName());
			}
		}
		// The newly exposed top entry is shown again, whether or not the popped one was disposed.
		if (screens.size > 0) {
			final PendingScreen activePair = screens.peek();
			activePair.screen.show();
			instance.log(LogLevel.INFO, "Activating screen: %s",
					activePair.screen.getScreenName());
		}
	}

	public BaseScreen getCurrentScreen() {
		return (screens.size > 0 ? screens.peek().screen : null);
	}

	public MapScreen getMapScreen() {
		return mapScreen;
	}

	/**
	 * The new MapScreen replaces the old one in every stack entry before the old one is disposed,
	 * so the stack never refers to a disposed map screen.
	 */
	public void resetMap(HexMap map) {
		sim.setMap(map);
		final MapScreen newScreen = new MapScreen(sim);
		if (mapScreen != null) {
			for (PendingScreen state : screens) {
				if (state.screen == mapScreen) {
					state.screen = newScreen;
				}
			}
			mapScreen.dispose();
		}
		mapScreen = newScreen;
	}

	/**
	 * A title screen is updated only while it still shows the previous title, so one showing
	 * another message keeps it; the stored title changes either way.
	 */
	public void setTitle(String newTitle) {
		final BaseScreen screen = getCurrentScreen();
		if (screen instanceof TitleScreen) {
			final TitleScreen titleScreen = (TitleScreen) screen;
			final String current = titleScreen.getTitle();
			if ((current != null) && current.equals(title)) {
				titleScreen.setTitle(newTitle);
			}
		}
		title = newTitle;
	}

	public void setLoadingProgress(int percent) {
		final BaseScreen screen = getCurrentScreen();
		if (screen instanceof TitleScreen) {
			((TitleScreen) screen).setProgress(percent);
		}
	}

	public void refreshScreen() {
		final BaseScreen screen = getCurrentScreen();
		if (screen instanceof TitleScreen) {
			((TitleScreen) screen).rebuild();
		}
	}

	/**
	 * The first call starts the loader on its own thread; later calls restart it. updateFrame
	 * disposes and nulls it once done, so the next call starts a new thread.
	 */
	public void startScriptCache() {
		if (scriptCacher == null) {
			scriptCacher = new ScriptCacheLoader(1.0F);
			scriptCacher.setSleepInterval(100);
			new Thread(scriptCacher, "ScriptCacher").start();
		} else {
			scriptCacher.restart();
		}
	}

	/**
	 * Flags: -s save path, -m mode, -r prefix:target redirect, -l log level; -s, -m and -r are
	 * skipped when no value follows. For -l the level is values()[4 - n], so 1 gives ERROR and 4
	 * gives DEBUG. A -r value splits at the first colon only, so "a:b:c" maps a to "b:c".
	 */
	public RoadOfKings(String[] args) {
		atlases = new Array();
		mode = "default";
		platform = null;
		loaded = false;
		delta = 0;
		lastTime = System.nanoTime();
		pauseStart = 0;
		pauseDepth = 0;
		screens = new Array();
		tempFiles = new Array();
		recordedInputs = new Array();
		savedSimState = null;
		replayIndex = 0;
		replaying = false;
		profiling = false;
		debugMessages = new Array();
		logLevel = LogLevel.WARNING;
		instance = this;
		loadPath = null;
		ObjectMap redirects = null;
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if ("-s".equals(args[i])) {
					if (args.length > i + 1) {
						loadPath = args[++i];
					}
				} else if ("-m".equals(args[i])) {
					if (args.length > i + 1) {
						mode = args[++i];
					}
				} else if ("-r".equals(args[i])) {
					if (args.length > i + 1) {
						if (redirects == null) {
							redirects = new ObjectMap();
						}
						String redirect = args[++i];
						String[] parts = redirect.split(":", 2);
						redirects.put(parts[0], parts[1]);
					}
				} else if ("-l".equals(args[i])) {
					logLevel = LogLevel.values()[4 - Integer
							.parseInt(args[++i])];
				}
			}
		}

		// Asset lookups go through the resolution-aware resolver, which wraps the redirecting
		// resolver when any -r flag was given and the internal one otherwise.
		Array resolutions = new Array(ResolutionFileResolver.Resolution.class);
		resolutions.add(new ResolutionFileResolver.Resolution(240, 320,
				"240x320"));
		resolutions.add(new ResolutionFileResolver.Resolution(320, 480,
				"320x480"));
		resolutions.add(new ResolutionFileResolver.Resolution(480, 800,
				"480x800"));
		resolutions.add(new ResolutionFileResolver.Resolution(640, 960,
				"720x1280"));
		final FileHandleResolver base = (redirects != null ? new PrefixedFileResolver(
				redirects) : new InternalFileHandleResolver());
		resolver = new ResolutionAwareResolver(base,
				(ResolutionFileResolver.Resolution[]) resolutions.toArray());
	}

	/**
	 * Settings load first from local storage because tips and login read them later; strings must
	 * load before the title text is taken from them. The skin and first screen are built lazily by
	 * updateFrame, not here.
	 */
	@Override
	public void create() {
		final FileHandle settingsFile = getFile("settings.ini", true);
		settings = new IniFile(settingsFile, true);
		Strings.load(getAsset("data/config/strings.ini"));
		title = Strings.get("LOADING");
		SeededRandom.setSeed(System.currentTimeMillis());
		gameData = new HighScores();
		accountService = new SessionClient();
	}

	@Override
	public void resize(int width, int height) {
		// Heights above 800 are scaled down keeping the aspect ratio with integer math, e.g.
		// 1080x1920 becomes 450x800.
		if (height > 800) {
			width = width * 800 / height;
			height = 800;
		}
		BaseScreen.viewportWidth = width;
		BaseScreen.viewportHeight = height;
		final BaseScreen screen = getCurrentScreen();
		if (screen != null) {
			screen.resize(width, height);
		}
	}

	/**
	 * Every failure is written to the log with its stack trace before it propagates; checked
	 * exceptions are wrapped in a RuntimeException.
	 */
	@Override
	public void render() {
		try {
			updateFrame();
		} catch (GdxRuntimeException ex) {
			logError(ex);
			throw ex;
		} catch (RuntimeException ex) {
			logError(ex);
			throw ex;
		} catch (Exception ex) {
			logError(ex);
			throw new RuntimeException(ex);
		}

	}

	public void updateFrame() {
		final long now = System.nanoTime();
		// Example: a 250 ms gap gives delta 0.25, logged as a slow tick and capped to 0.1 so the
		// sim never jumps more than a tenth of a second.
		delta = (now - lastTime) / 1000000000.0f;
		lastTime = now;
		if (delta > 0.1f) {
			instance.log(LogLevel.DEBUG, "Slow tick: %f", delta);
			delta = 0.1f;
		}
		if ((scriptCacher != null) && scriptCacher.isDone()) {
			scriptCacher.dispose();
			scriptCacher = null;
		}
		// The sim advances before the screen updates, so the screen sees this frame's state.
		if (sim != null) {
			sim.updateStates(delta);
		}
		BaseScreen screen = getCurrentScreen();
		// With no screen yet, the skin and its two atlases are loaded once and a temporary title
		// screen showing the current title is pushed and rendered.
		if (screen == null) {
			if (uiSkin == null) {
				uiSkin = new AtlasSkin();
				loadAtlas("art/ui-skin.pack");
				loadAtlas("art/ui-title.pack");
				uiSkin.load(getAsset("art/uiskin.json"));
			}
			final TitleScreen tempScreen = new TitleScreen(title, null, true,
					true);
			pushScreen(tempScreen, true);
			tempScreen.render();
		} else {
			screen.update(delta);
			// The current screen is read again because update may push or pop screens.
			screen = getCurrentScreen();
			SoundManager.getInstance().updateMusic(delta);
			if (screen != null) {
				screen.render();
			}
			// onFirstFrame fires once, on the first frame that starts with a screen already on the
			// stack, which is the frame after the temporary title screen is pushed.
			if (!loaded) {
				loaded = true;
				platform.onFirstFrame();
			}
		}
	}

	public void autoLogin() {
		// Stored credentials are used only when both name and password exist; otherwise the login
		// dialog is shown.
		final String name = settings.getStringOrDefault("username", null);
		final String password = settings.getStringOrDefault("password", null);
		if ((name != null) && (password != null)) {
			login(name, password);
		} else {
			showLoginPrompt();
		}
	}

	public void showLoginPrompt() {
		final String message = Strings.get("BETA_WELCOME");
		platform.showLoginDialog(Strings.get("LOGIN"), message).then(
				new LoginOrExitFunction(this));
	}

	void login(String name, String password) {
		// A null name or password ends the application instead of attempting a login.
		if ((name != null) && (password != null)) {
			final LoginFunction action = new LoginFunction(this, name, password);
			accountService.login(name, password).then(action);
		} else {
			Gdx.app.exit();
		}
	}

	protected Promise loginWithFallback(String name, String password) {
		return loginAnonymous();
	}

	/**
	 * The handler is attached to the secret-key request and the same promise is returned so
	 * callers can chain on it too.
	 */
	protected Promise loginAnonymous() {
		final Promise promise = accountService.fetchSecretKey();
		promise.then(new HttpResponseFunction(this));
		return promise;
	}

	Promise showLoginError(String errorMessage) {
		final Promise promise = platform.showAlertDialog(
				Strings.get("LOGIN_ERROR"), errorMessage);
		promise.then(new RefreshFunction(this));
		return promise;
	}

	public void startGame(byte[] key) {
		// A decrypting processor is installed for file reads only for a 32-byte key; null or any
		// other length leaves reads unchanged.
		if ((key != null) && (key.length == 32)) {
			instance.log(LogLevel.INFO, "Decrypt data set.");
			FileHandleInputStreamProcessor.setFileHandleInputStreamProcessor(new EncryptedFileProcessor(
					key));
		}
		// Tips read settings, so create must have run first; the LoadingAction receives the mode
		// given by -m.
		loadTips();
		sim = new Sim();
		sim.pushState(new LoadingAction(sim, mode));
	}

	public FileHandle getSaveFile() {
		FileHandle file = null;
		// The -s path is resolved as an asset; a missing file is logged and treated as no file.
		if (loadPath != null) {
			file = getAsset(loadPath);
			if (!file.exists()) {
				log(LogLevel.WARNING, "Save game file not found: %s", loadPath);
				file = null;
			}
		}
		return file;
	}

	@Override
	public void pause() {
		final BaseScreen screen = getCurrentScreen();
		if (screen != null) {
			screen.onHide();
		}
		if (scriptCacher != null) {
			scriptCacher.pause();
		}
	}

	@Override
	public void resume() {
		final BaseScreen screen = getCurrentScreen();
		if (screen != null) {
			screen.onShow();
		}
		if (scriptCacher != null) {
			scriptCacher.resume();
		}
	}

	/**
	 * The game is saved only when past day 0, and before releaseScreens, because writing a save
	 * reads titles and stamps from the map screen.
	 */
	@Override
	public void dispose() {
		if (sim != null) {
			if (sim.day > 0) {
				saveGame();
			}
			sim = null;
		}
		releaseScreens();
		SoundManager.release();
		for (FileHandle file : tempFiles) {
			if (file.exists()) {
				file.delete();
			}
		}
		if (uiSkin != null) {
			uiSkin.dispose();
		}
		if (atlases != null) {
			for (TextureAtlas atlas : atlases) {
				atlas.dispose();
			}
			atlases = null;
		}
		instance = null;
	}

	public boolean hasBackHandler() {
		return getCurrentScreen().handlesBack();
	}

	/**
	 * Empties the whole stack, disposing only transient entries, then rebuilds map stamps, adding
	 * a muted ship stamp on the preferred sea neighbour of every hex tagged PORT, and pushes the
	 * map screen as the only entry.
	 */
	public void returnToMap() {
		while (screens.size > 0) {
			final PendingScreen pending = screens.pop();
			if (pending.transient_) {
				pending.screen.dispose();
			}
		}
		mapScreen.refreshStatus();
		mapScreen.clearStamps();
		for (Hex cur : instance.sim.map) {
			if (cur.hasTag("PORT")) {
				final Hex dest = cur.getPreferredSeaNeighbor();
				mapScreen.addStampMuted(dest.getX(), dest.getY(), "ship", true);
			}
		}
		pushScreen(mapScreen, false);
	}

	/**
	 * The map and combat screens are disposed here separately because they are reused and survive
	 * being popped.
	 */
	private void releaseScreens() {
		while (screens.size > 0) {
			final PendingScreen pending = screens.pop();
			if (pending.transient_) {
				pending.screen.dispose();
			}
		}
		if (mapScreen != null) {
			mapScreen.dispose();
			mapScreen = null;
		}
		if (combatScreen != null) {
			combatScreen.dispose();
			combatScreen = null;
		}
	}

	public FileHandle getAsset(String name) {
		return getFile(name, false);
	}

	/**
	 * Local files live in writable storage for settings and saves; everything else goes through
	 * the resolver chain.
	 */
	public FileHandle getFile(String name, boolean local) {
		return (local ? Gdx.files.local(name) : resolver.resolve(name));
	}

	public Promise promptTextInput(String prompt, String value) {
		// The handler serves both as the libGDX text-input listener and as the promise returned to
		// the caller.
		final TextInputHandler listener = new TextInputHandler(this);
		Gdx.input.getTextInput(listener, prompt, value, "");
		return listener;
	}

	public boolean log(LogLevel level, String format, Object... args) {
		// Messages below logLevel are dropped and return false without formatting; the default
		// WARNING drops DEBUG and INFO.
		return ((level.compareTo(logLevel) < 0) ? false : logLine(level,
				"RoadOfKings", String.format(format, args)));
	}

	/**
	 * Returns true so that log's result tells whether the message passed the level filter.
	 */
	protected boolean logLine(LogLevel level, String tag, String message) {
		Gdx.app.log("RoadOfKings", message);
		return true;
	}

	public void logError(Throwable err) {
		Gdx.app.log("ERROR", err.toString());
		for (StackTraceElement line : err.getStackTrace()) {
			Gdx.app.log("ERROR", line.toString());
		}
	}

	public void require(boolean ok, String format, Object... args) {
		// The message is formatted only when the check fails.
		if (!ok) {
			throw new RuntimeException(String.format(format, args));
		}
	}

	public void openUrl(String url) {
		Gdx.net.openURI(url);
	}

	public Promise showPopup(BasePopup popup) {
		return getCurrentScreen().pushPopup(popup);
	}

	public Promise showAlert(String text) {
		Promise promise;
		// While replaying, the alert is skipped and resolves with null at once so replay does not
		// wait on the player.
		if (replaying) {
			promise = Promise.resolvedWith(null);
		} else {
			final BaseScreen screen = getCurrentScreen();
			final MessagePopup popup = new MessagePopup(screen.getUi(), text,
					-1.0F);
			promise = screen.pushPopup(popup);
		}
		return promise;
	}

	public Promise showTitledAlert(String title, String text) {
		Promise promise;
		if (replaying) {
			promise = Promise.resolvedWith(null);
		} else {
			final BaseScreen screen = getCurrentScreen();
			final MessagePopup popup = new MessagePopup(screen.getUi(), title,
					text, -1.0F);
			promise = screen.pushPopup(popup);
		}
		return promise;
	}

	public Promise showCaptionedAlert(String title, String text) {
		Promise promise;
		if (replaying) {
			promise = Promise.resolvedWith(null);
		} else {
			final BaseScreen screen = getCurrentScreen();
			final MessagePopup popup = new MessagePopup(screen.getUi(), text,
					-1.0F, title);
			promise = screen.pushPopup(popup);
		}
		return promise;
	}

	public Promise showTitledPopup(String popupName, String title, String text) {
		Promise promise;
		if (replaying) {
			promise = Promise.resolvedWith(null);
		} else {
			final BaseScreen screen = getCurrentScreen();
			final MessagePopup popup = new MessagePopup(screen.getUi(), title,
					text, -1.0F, popupName);
			promise = screen.pushPopup(popup);
		}
		return promise;
	}

	public Promise showOptions(String prompt, Object[] options) {
		return showOptionsWithHeader(prompt, options, null);
	}

	public Promise showOptionsWithHeader(String prompt, Object[] options,
			String title) {
		Promise promise;
		// replayInput returns null once the day's records run out, and then the live popup below
		// is shown instead.
		if (replaying) {
			promise = replayInput("option", new InvokeWithSuffixFunction(this),
					prompt, options, title);
			if (promise != null) {
				promise.then(new ValueGetter(this));
				return promise;
			}
		}
		final BaseScreen screen = getCurrentScreen();
		final ButtonListPopup popup = new ButtonListPopup(screen.getUi(),
				prompt, options, title);
		promise = screen.pushPopup(popup);
		promise.then(new OptionLogger(this));
		return promise;
	}

	public Promise askYesNo(String prompt) {
		// Yes is option 0 and No option 1; YesAnswerMatcher runs on the chosen option.
		final Promise promise = showOptions(prompt,
				new Object[] { Strings.get("YES"), Strings.get("NO") });
		promise.then(new YesAnswerMatcher(this));
		return promise;
	}

	public Promise showMessageScreen(String text, Object[] options,
			boolean autoHide) {
		Promise promise;
		// As with options, a null from replayInput means the records ran out and the real title
		// screen is shown.
		if (replaying) {
			promise = replayInput("title", new InvokeFunction(this), text,
					options, autoHide);
			if (promise != null) {
				promise.then(new ValueGetter(this));
				return promise;
			}
		}
		final TitleScreen screen = new TitleScreen(text, options, autoHide,
				false);
		screen.result.then(new SetTitleFunction(this));
		pushScreen(screen, true);
		promise = screen.result;
		return promise;
	}

	/**
	 * No screen is pushed: the map screen must already be on top, and it is only given new
	 * direction and action buttons plus a fresh pending result.
	 */
	public Promise openMapScreen(EnumSet dirMask, Object[] actions) {
		Promise promise;
		if (replaying) {
			promise = replayInput("map", new EnumSetInvokeFunction(this),
					dirMask, actions);
			if (promise != null) {
				promise.then(new DirectionOrActionFunction(this));
				return promise;
			}
		}
		mapScreen.updateDirectionButtons(dirMask);
		mapScreen.showActionButtons(actions);
		promise = mapScreen.newPendingResult();
		promise.then(new RecordMapActionFunction(this));
		return promise;
	}

	public Promise showDifficultyScreen() {
		final DifficultyScreen screen = new DifficultyScreen();
		screen.callback.then(new PopScreenFunction(this));
		pushScreen(screen, true);
		return screen.callback;
	}

	public Promise selectHex(int x, int y) {
		Promise promise;
		// During replay the cursor jumps straight to the hex instead of the animated move.
		if (replaying) {
			mapScreen.jumpToHex(x, y);
			promise = Promise.resolvedWith(null);
		} else {
			promise = mapScreen.moveToHex(x, y);
		}
		return promise;
	}

	public void setCursorHex(int x, int y) {
		mapScreen.jumpToHex(x, y);
	}

	public void openCombatView(Array myParty, Array enemyParty) {
		// One combat screen is created and reused across fights; it is pushed as a non-transient
		// entry.
		if (combatScreen == null) {
			combatScreen = new CombatScreen();
		}
		combatScreen.startCombat(myParty, enemyParty);
		pushScreen(combatScreen, false);
	}

	/**
	 * Casts the top screen, so the combat screen must be active.
	 */
	public void startCombatTurn() {
		((CombatScreen) getCurrentScreen()).onTurnStart();
	}

	public Promise startCombat(Combatant combatant, String[] optionList) {
		Promise promise;
		if (replaying) {
			promise = replayInput("combat", new CombatantFunction(this),
					combatant, optionList);
			if (promise != null) {
				promise.then(new CombatTargetFunction(this));
				return promise;
			}
		}
		promise = ((CombatScreen) getCurrentScreen()).beginTurn(combatant,
				optionList);
		promise.then(new CombatLogFunction(this));
		return promise;
	}

	public Promise showLoot(BattleState[] results) {
		return replaying ? Promise.resolvedWith(null) : ((CombatScreen) getCurrentScreen())
				.resolveEffects(results);
	}

	public void endTurn() {
		// The combat screen is left before the sim ends combat.
		handleBack();
		sim.endCombat();
	}

	public void onSimEvent(SimEvent event, Object... params) {
		if (event == SimEvent.DAY_CHANGED) {
			// Restoring the recorded seed and combatant id at the start of each replayed day makes
			// that day's random rolls and ids match the recorded run; the first two nodes of every
			// day must be these two.
			if (replaying) {
				replayIndex = 0;
				ElementNode node = nextRecordedInput();
				require(node.name.equals("seed"),
						"Bad saved game entry (%s:%s)", node.name, node.text);
				SeededRandom.setSeed(Long.valueOf(node.text));
				node = nextRecordedInput();
				require(node.name.equals("combatantId"),
						"Bad saved game entry (%s:%s)", node.name, node.text);
				Combatant.setNextId(Integer.valueOf(node.text));
			} else {
				// Day 0 starts a new run, so older history is dropped; each later day gets its own
				// list and, from day 1 on, the sim is captured and written to the backup file.
				if (sim.day == 0) {
					recordedInputs.clear();
				}
				recordedInputs.add(new Array());
				recordInput("seed", String.valueOf(SeededRandom.getSeed()));
				recordInput("combatantId",
						String.valueOf(Combatant.getNextId()));
				if (sim.day > 0) {
					try {
						serializeSim();
						writeSaveFile("savegame.bak");
					} catch (IOException ex) {
						log(LogLevel.WARNING, "Error saving game: %s",
								ex.getMessage());
					}
				}
			}
		}
		// Every stacked screen, not just the top one, receives the event, bottom first.
		for (PendingScreen screen : screens) {
			screen.screen.onSimEvent(event, params);
		}
	}

	public Promise requestHexAction(int x, int y, String stamp,
			boolean audited, boolean priorityCamera) {
		Promise promise;
		// Unaudited actions place the stamp at once; audited ones first centre the camera and
		// place it through SetTileFunction with x, y and stamp.
		if (!audited) {
			mapScreen.addStamp(x, y, stamp);
			promise = Promise.resolvedWith(null);
		} else {
			// The world position is captured before centring so that, with priorityCamera, the
			// earlier position can be handed to PairFloatFunction.
			final NullSafePair worldPos = mapScreen.getWorldPosition();
			promise = mapScreen.centerOnHex(x, y);
			promise.then(new SetTileFunction(this), x, y, stamp);
			if (priorityCamera) {
				promise.then(new PairFloatFunction(this), worldPos);
			}
		}
		return promise;
	}

	public Promise centerOnHex(int x, int y) {
		return mapScreen.centerOnHex(x, y);
	}

	public void removeStamp(int x, int y) {
		mapScreen.removeStamp(x, y);
	}

	public void removeTitle(int x, int y) {
		mapScreen.removeTitle(new NullSafePair<Integer, Integer>(x, y));
	}

	public Promise addTitle(int x, int y, String stamp, Direction action,
			String title) {
		mapScreen.addTitle(x, y, stamp, action, title);
		return Promise.resolvedWith(null);
	}

	public void showScores() {
		pushScreen(new ScoresScreen(), true);
	}

	public void showSettings() {
		pushScreen(new SettingsScreen(), true);
	}

	Promise replayInput(String type, Callback callback, Object... args) {
		final ElementNode node = nextRecordedInput();
		Promise promise;
		// No node means the recorded inputs for the day ran out, and the caller falls back to live
		// UI.
		if (node == null) {
			promise = null;
		} else if ("cheat".equals(node.name)) {
			// A recorded cheat runs first; the expected input is replayed
			// once it is done.
			final String cheat = node.text;
			final Object result = sim.runCheat(cheat);
			if (result instanceof Promise) {
				promise = (Promise) result;
				promise.then(new ReplayAfterCheatFunction(this), type,
						callback, args);
			} else {
				promise = replayInput(type, callback, args);
			}
		} else {
			// A node of another type aborts loading via require; a matching node resolves the
			// promise with the node itself.
			require(type.equals(node.name),
					"Bad saved game entry (%s:%s), expected %s.", node.name,
					node.text, type);
			instance.log(LogLevel.INFO, "Consumed recorded input: %s (%s)",
					node.name, node.text);
			promise = Promise.resolvedWith(node);
		}
		return promise;
	}

	/**
	 * Advances replayIndex even past the end of the list. When the last node of the last recorded
	 * day is read, replaying turns off but that node is still returned, e.g. with three nodes the
	 * third call yields node 2 and ends replay.
	 */
	private ElementNode nextRecordedInput() {
		ElementNode node = null;
		final Array records = recordedInputs.get(sim.day);
		if (records != null) {
			if (records.size > replayIndex) {
				node = (ElementNode) records.get(replayIndex);
			}
			if (++replayIndex >= records.size
					&& sim.day == recordedInputs.size - 1) {
				replaying = false;
			}
		}
		return node;
	}

	public boolean isReplaying() {
		return replaying;
	}

	public Promise showGoldPopup(int gold) {
		return replaying ? Promise.resolvedWith(null) : mapScreen.showGoldPopup(gold);
	}

	public Promise useItem(Item item) {
		return replaying ? Promise.resolvedWith(null) : mapScreen.showItemPopup(item);
	}

	public void enterCheat() {
		promptTextInput(Strings.get("ENTER_CHEAT"), "").then(
				new CheatFunction(this));
	}

	public Object getCheatValue(String text) {
		return sim.runCheat(text);
	}

	public void recordInput(String fieldName, String fieldValue,
			String... attributes) {
		// Nothing is recorded before the first day list exists. Attributes come as name, value
		// pairs; an odd trailing name is skipped, so ("a","1","b") sets only a=1.
		if (recordedInputs.size > 0) {
			final Array records = recordedInputs.get(recordedInputs.size - 1);
			final ElementNode node = new ElementNode(fieldName, fieldValue);
			for (int i = 0; i < attributes.length - 1;) {
				node.setAttribute(attributes[i++], attributes[i++]);
			}
			records.add(node);
		}
	}

	/**
	 * Captures the sim as an XML string so a stable state can be written later without touching
	 * the live sim.
	 */
	private void serializeSim() throws IOException {
		final StringWriter writer = new StringWriter();
		final XmlWriter markup = new XmlWriter(writer);
		sim.writeSave(markup);
		markup.close();
		savedSimState = writer.toString();
	}

	public void saveGame() {
		// Writing the main save and then deleting the backup means a backup left on disk marks a
		// session that did not end with a save, which checkCrashReport checks for.
		if (savedSimState != null) {
			try {
				writeSaveFile("savegame.sav");
				final FileHandle oldBackup = getFile("savegame.bak", true);
				if (oldBackup.exists()) {
					oldBackup.delete();
				}
			} catch (IOException ex) {
				log(LogLevel.WARNING, "Error saving game: %s", ex.getMessage());
			}
		}
	}

	public FileHandle getSavedGameFile() {
		FileHandle file = getFile("savegame.sav", true);
		// An empty file counts as no save, matching the truncation fallback in clearSaveData. A
		// handle to a missing file is still returned, so callers must check exists().
		if (file.exists() && (file.length() == 0)) {
			file.delete();
			file = null;
		}
		return file;
	}

	/**
	 * Layout: savegame holds sim (the captured XML as text), map (titles and stamps) and one input
	 * element per day with a day attribute. Bytes pass through gzip and then an XOR mask with a
	 * fixed byte; loadGame undoes both with the same byte.
	 */
	private void writeSaveFile(String savePath) throws IOException {
		if (savedSimState == null) {
			instance.log(LogLevel.WARNING,
					"No stable sim state in request to save game.");
		} else {
			final FileHandle file = getFile(savePath, true);
			instance.log(LogLevel.INFO, "Saving game: %s", file.path());

			final XorOutputStream xos = new XorOutputStream((byte) -27,
					file.write(false));
			final GZIPOutputStream os = new GZIPOutputStream(xos);
			final OutputStreamWriter writer = new OutputStreamWriter(os);

			final XmlWriter markup = new XmlWriter(writer);
			final XmlWriter savegame = markup.element("savegame");

			final XmlWriter sim = savegame.element("sim");
			sim.text(savedSimState);
			sim.pop();

			final XmlWriter map = savegame.element("map");
			mapScreen.saveTitlesAndStamps(map);
			map.pop();

			for (int i = 0; i < recordedInputs.size; i++) {
				final XmlWriter input = savegame.element("input");
				input.attribute("day", i);
				for (ElementNode node : (Array<ElementNode>) recordedInputs
						.get(i)) {
					node.writeTo(input).pop();
				}
				input.pop();
			}
			savegame.pop();
			markup.close();
			platform.onGameSaved(file);
		}
	}

	public void loadGame(FileHandle saveFile) throws IOException {
		instance.log(LogLevel.INFO, "Loading game: %s", saveFile.path());

		final XorInputStream xis = new XorInputStream((byte) -27,
				saveFile.read());
		final GZIPInputStream is = new GZIPInputStream(xis);
		final XmlReader reader = new XmlReader();
		final XmlReader.Element root = reader.parse(is);

		// The sim is restored first and captured again so that a later save has state to write.
		XmlReader.Element element = root.getChildByName("sim");
		if (element != null) {
			sim.readSave(element);
			// Re-capture sim's state so it can be written back out again.
			serializeSim();
		}

		recordedInputs.clear();
		for (XmlReader.Element input : root.getChildrenByName("input")) {
			// A day attribute out of sequence is logged but loading carries on.
			if (input.getInt("day") != recordedInputs.size) {
				instance.logError(new RuntimeException("Invalid save game file."));
			}
			final Array records = new Array();
			for (int i = 0; i < input.getChildCount(); i++) {
				records.add(ElementNode.fromXml(input.getChild(i)));
			}
			recordedInputs.add(records);
		}
		replaying = true;
		sim.day--;
		// returnToMap clears map stamps, so saved titles and stamps are loaded only after it.
		returnToMap();
		mapScreen.jumpToHex(sim.curHex.getX(), sim.curHex.getY());
		mapScreen.refreshStatus();
		element = root.getChildByName("map");
		if (element != null) {
			mapScreen.loadTitlesAndStamps(element);
		}
		mapScreen.setInstantUpdates(false);
		sim.replaceStates(new AdvanceDay(sim));
	}

	public void clearSaveData() {
		instance.log(LogLevel.INFO, "Clearing savegame data.");
		FileHandle file;

		// Delete backup file.
		file = getFile("savegame.bak", true);
		if (file.exists()) {
			file.delete();
		}

		// Attempt to delete the file, and then just truncate it.
		file = getFile("savegame.sav", true);
		// If deleting fails the file is truncated to zero bytes, which getSavedGameFile treats as
		// no save.
		if (file.exists() && !file.delete()) {
			try {
				final OutputStream writer = file.write(false);
				writer.write(new byte[0]);
				writer.close();
			} catch (IOException ex) {
				log(LogLevel.ERROR, "Unable to delete save file: " + ex);
			}
		}
		// Clearing the captured state stops later saves until the next day change or load.
		savedSimState = null;
	}

	public Promise checkCrashReport() {
		Promise promise;
		final FileHandle saveFile = getFile("savegame.bak", true);
		// With no backup file, resolves with null straight away; otherwise the player is asked
		// about a crash report and CrashReportFunction gets the backup file.
		if (!saveFile.exists()) {
			promise = Promise.resolvedWith(null);
		} else {
			promise = askYesNo(Strings.get("ASK_REPORT_CRASH"));
			promise.then(new CrashReportFunction(this), saveFile);
		}
		return promise;
	}

	Promise askRestoreSave(FileHandle saveFile) {
		final Promise promise = askYesNo(Strings.get("ASK_RESTORE_SAVEGAME"));
		promise.then(new SaveFileFunction(this), saveFile);
		return promise;
	}

	private void loadTips() {
		tips = new ObjectMap();
		// tipId counts every row, seen or not, so ids stay tied to row order and match the
		// seentipN settings keys.
		final CsvReader reader = new CsvReader(getAsset("data/tips.csv"), true);
		int tipId = 0;
		while (reader.hasNext()) {
			final CsvRow row = reader.nextRow();
			if (!settings.getBoolean(String.format("seentip%d", tipId))) {
				final String state = row.getValue("state");
				if (!tips.containsKey(state)) {
					tips.put(state, new Array());
				}
				((Array) tips.get(state)).add(new Pair(tipId, row));
			}
			++tipId;
		}
		reader.close();
	}

	/**
	 * Shows the first remaining tip for the state; an empty list is removed from the map instead.
	 * An anchor column of "null" means no named anchor. TipFunction then receives the list, state
	 * and anchor.
	 */
	public void showTip(String state, Actor anchor) {
		if (settings.getBooleanOrDefault("tipsenabled", true)
				&& tips.containsKey(state)) {
			final Array array = (Array) tips.get(state);
			if (array.size < 1) {
				tips.remove(state);
			} else {
				final Pair<Integer, CsvRow> tip = (Pair<Integer, CsvRow>) array
						.get(0);
				final String text = tip.second.getValue("text");
				String anchorName = tip.second.getValue("anchor");
				if ("null".equals(anchorName)) {
					anchorName = null;
				}
				final Promise promise = getCurrentScreen().showTip(text,
						anchorName, anchor);
				promise.then(new TipFunction(this), array, state, anchor);
			}
		}
	}

	public void addDebugLine(String message, Object... params) {
		// Formatting happens only when parameters are given, so a message containing % with no
		// parameters is stored as-is.
		final String line = (params.length > 0 ? String.format(message, params)
				: message);
		debugMessages.add(line);
	}

	public Array getDebugMessages() {
		return debugMessages;
	}

	public String getVersion() {
		// Cached after the first call. While the platform is not running a fixed string is used;
		// otherwise the first line of data/version.txt, with a placeholder kept if reading fails.
		if (version == null) {
			if (!platform.isRunning()) {
				version = "Version 1.0";
			} else {
				version = "Version <error>";
				final InputStream stream = getAsset("data/version.txt").read();
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream));
				try {
					version = reader.readLine();
					reader.close();
				} catch (IOException ex) {
					// Ignore and use error version.
				}
			}
		}
		return version;
	}

	public Promise maybeShowRateUs() {
		Promise promise;
		if (replaying) {
			promise = Promise.resolvedWith(null);
		} else if (!settings.getBooleanOrDefault("rateUsEnabled", true)) {
			promise = Promise.resolvedWith(null);
		} else {
			final long now = System.currentTimeMillis();
			// The first call ever stores the current time and shows nothing, since 0 ms have
			// passed; after that the prompt appears at most once per 86,400,000 ms (24 hours),
			// with the timestamp updated before it is shown.
			long lastAlert = settings.getLongOrDefault("rateUsLastAlert", 0);
			if (lastAlert == 0) {
				settings.put("rateUsLastAlert", now);
				lastAlert = now;
			}
			if (now - lastAlert < 86400000L) {
				promise = Promise.resolvedWith(null);
			} else {
				settings.put("rateUsLastAlert", now);
				final String header = Strings.get("RATE_US");
				final Object[] options = new Object[] {
						Strings.get("RATE_US_LATER"),
						Strings.get("RATE_US_NEVER"),
						Strings.get("RATE_US_NOW"), };
				final BaseScreen screen = getCurrentScreen();
				final ButtonListPopup popup = new ButtonListPopup(
						screen.getUi(), header, options, null);
				promise = screen.pushPopup(popup);
				// The options array, in later, never, now order, is passed to RateUsFunction to
				// read the chosen answer.
				promise.then(new RateUsFunction(this), new Object[] { options });
			}
		}
		return promise;
	}

	/**
	 * Flips profiling and starts or stops platform method tracing to match, returning the new
	 * state.
	 */
	public boolean toggleProfiling() {
		if (profiling) {
			profiling = false;
			platform.stopMethodTracing();
		} else {
			profiling = true;
			platform.startMethodTracing("rokprofile");
		}
		return profiling;
	}
}
