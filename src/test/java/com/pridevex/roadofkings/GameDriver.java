/*
 * Runs the game as a device and a player would, for tests and the launcher. The constructor starts
 * a StandInServer holding one account. start writes settings.ini, builds GameActivityBase under
 * Robolectric, gives its AndroidGraphics the StandInGl contexts and an 800 × 480 surface, and
 * draws a first frame. So start or toMainMenu must come before any frame, tap or query. Every
 * input goes in as an Android touch or key event through the graphics view and is followed by
 * frames, each of which advances the main looper and draws once. Texts and controls are found by
 * walking the current screen's scene2d stage and the latest Robolectric dialog, and describe puts
 * both into failure messages.
 */
package com.pridevex.roadofkings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.standin.StandInGl;
import com.pridevex.roadofkings.standin.StandInServer;
import com.pridevex.roadofkings.ui.screens.BaseScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Plays the device and the player for tests and the launcher: the server stand-in, the activity
 * under Robolectric with the GPU stand-in, frames, taps, dialogs and a description of the screen. */
public class GameDriver {
	public static final String NAME = "player";
	public static final String PASSWORD = "secret";
	/**
	 * Length of one frame in ms: frames sleeps this long in real time and advances the main looper
	 * by the same amount.
	 */
	static final int FRAME_MS = 20;

	public final StandInServer server;
	public GameActivityBase activity;
	ActivityController<GameActivityBase> controller;
	AndroidGraphics graphics;
	/**
	 * One GL10 is shared by the surface change, every drawn frame and the closing thread.
	 */
	final javax.microedition.khronos.opengles.GL10 gl10 = StandInGl.gl10();

	/** A server with one account (NAME/PASSWORD) and the game's own version line. */
	public GameDriver() throws Exception {
		// The path is relative to the working directory, so tests must run from the module's root.
		server = new StandInServer(Files.readAllLines(Paths.get("src/main/assets/data/version.txt")).get(0), NAME, PASSWORD);
	}

	/** Writes settings.ini (the server address plus the given lines), starts the activity and its first frame. */
	public GameDriver start(String... settings) throws Exception {
		// The server line comes first, followed by each given line unchanged.
		final StringBuilder ini = new StringBuilder("server=" + server.address() + "\n");
		for (String line : settings) {
			ini.append(line).append('\n');
		}
		// Written before the activity is built, so the file is already in place when the game
		// starts.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.ini").toPath(), ini.toString().getBytes());
		// Robolectric's MediaPlayer shadow needs media info for each data source; this answers
		// every source with a duration of 3,600,000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(GameActivityBase.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics)activity.getGraphics();
		// The GL20 context and the surface size must be set before the first onDrawFrame.
		graphics.setGL20(StandInGl.gl20());
		graphics.onSurfaceChanged(gl10, 800, 480);
		frames(1);
		return this;
	}

	/** Starts with the saved account (and the given settings lines) and waits for the main menu. */
	public GameDriver toMainMenu(String... settings) throws Exception {
		// copyOf keeps the given lines and adds two empty slots at the end, which are filled with
		// the account's name and password.
		final String[] lines = java.util.Arrays.copyOf(settings, settings.length + 2);
		lines[settings.length] = "username=" + NAME;
		lines[settings.length + 1] = "password=" + PASSWORD;
		start(lines);
		// The main menu counts as reached once a label shows PLAY.
		waitFor(() -> texts().contains(Strings.get("PLAY")));
		return this;
	}

	public void stop() {
		server.stop();
	}

	/** The enabled cheats: static, so they outlive an activity as they outlive a Sim. */
	@SuppressWarnings("unchecked")
	static Set<String> cheats() throws Exception {
		// The field is private and static, so it is read by reflection with a null instance.
		final Field field = Sim.class.getDeclaredField("enabledCheats");
		field.setAccessible(true);
		return (Set<String>)field.get(null);
	}

	/** Pauses and destroys the activity, as Android does when it is left or has finished. libGDX then
	 * waits for its GL thread to run the game's pause and dispose, so a thread stands in for it. */
	public void destroy() throws InterruptedException {
		// A one-slot array lets the lambda hand a failure back to this thread.
		final Throwable[] failure = {null};
		final Thread glThread = new Thread(() -> {
			// Draws frames until interrupted; an interrupt that arrives during the sleep also ends
			// the loop.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					graphics.onDrawFrame(gl10);
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException ex) {
					return;
				} catch (Throwable ex) {
					// Kept for the test; libGDX still waits for the next frames.
					failure[0] = ex;
				}
			}
		});
		glThread.start();
		controller.pause().stop().destroy();
		// Interrupted and joined only after destroy returns, so no frame runs once the activity is
		// gone and the failure is read after the thread has ended.
		glThread.interrupt();
		glThread.join();
		// Only the last failure caught is kept, and it becomes the cause of the assertion.
		if (failure[0] != null) {
			throw new AssertionError("The game failed while closing", failure[0]);
		}
	}

	public void frames(int count) {
		// Stops early once the activity is finishing.
		for (int i = 0; i < count && !activity.isFinishing(); i++) {
			try {
				// The real sleep lets wall-clock timers move on too; the looper is then idled for
				// the same 20 ms and one frame is drawn.
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			graphics.onDrawFrame(gl10);
		}
		// A last idle runs whatever the final frame posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs frames until the condition holds (or the activity finished); fails after 30 s. */
	public void waitFor(BooleanSupplier condition) {
		// A 30 s wall-clock deadline; a finishing activity ends the wait without failing.
		final long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && !activity.isFinishing()) {
			if (System.currentTimeMillis() > end) {
				// The message carries the screen's description, to show what appeared instead.
				throw new AssertionError("Timed out; now: " + describe());
			}
			frames(1);
		}
	}

	/** Runs frames until the description stays the same for a second (at most 30 s). */
	public void settle() {
		// since marks the last change in the description. The loop ends after 2000 ms without a
		// change, at the 30 s limit, or when the activity finishes, and it never fails.
		String last = describe();
		long since = System.currentTimeMillis();
		final long end = since + 30000;
		while (!activity.isFinishing() && System.currentTimeMillis() - since < 2000 && System.currentTimeMillis() < end) {
			// Five frames, about 100 ms, pass between checks.
			frames(5);
			final String now = describe();
			if (!now.equals(last)) {
				last = now;
				since = System.currentTimeMillis();
			}
		}
	}

	public BaseScreen screen() {
		// Read from the game's static instance, so it always follows whichever screen is current.
		return RoadOfKings.instance.getCurrentScreen();
	}

	/** The texts the current screen shows: its labels, and [name] for a named button without one. */
	public List<String> texts() {
		// Stays empty when no screen is set.
		final List<String> texts = new ArrayList<>();
		if (screen() != null) {
			collect(screen().stage.getRoot(), texts, null);
		}
		return texts;
	}

	/**
	 * One walk serves both texts and tap. With tapText null it gathers every text and returns
	 * null. Otherwise it returns the first matching actor in depth-first order and stops, which
	 * leaves texts partial. A hidden actor hides its whole subtree.
	 */
	private static Actor collect(Actor actor, List<String> texts, String tapText) {
		if (!actor.isVisible()) {
			return null;
		}
		// A named actor with listeners matches by name before any label is checked, which lets a
		// control such as the logo be tapped by name.
		if (tapText != null && tapText.equals(actor.getName()) && actor.getListeners().size > 0) {
			return actor;
		}
		if (actor instanceof Label) {
			final String text = ((Label)actor).getText().toString();
			texts.add(text);
			// Labels match on trimmed text, so padding spaces do not matter, while the texts list
			// keeps the untrimmed text.
			if (text.trim().equals(tapText)) {
				return actor;
			}
		} else if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Button && actor.getName() != null
				&& !hasLabel((Group)actor)) {
			texts.add("[" + actor.getName() + "]");
			if (actor.getName().equals(tapText)) {
				return actor;
			}
		}
		// Children are walked after the actor itself, so an outer match wins over an inner one.
		if (actor instanceof Group) {
			for (Actor child : ((Group)actor).getChildren()) {
				final Actor found = collect(child, texts, tapText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean hasLabel(Group group) {
		for (Actor child : group.getChildren()) {
			// A label counts only when it is visible, and it is searched for at any depth.
			if ((child instanceof Label && child.isVisible()) || (child instanceof Group && hasLabel((Group)child))) {
				return true;
			}
		}
		return false;
	}

	/** Taps the middle of the on-screen control that shows the text (or is a control of that name, e.g. the logo "title"). */
	public void tap(String text) {
		// A throwaway list is used because only the found actor matters here.
		final Actor actor = screen() == null ? null : collect(screen().stage.getRoot(), new ArrayList<>(), text);
		if (actor == null) {
			throw new AssertionError("No control shows \"" + text + "\"; now: " + describe());
		}
		// The actor's centre goes from its own coordinates to the stage and then to the screen
		// pixels that the Android view takes.
		tapAt(screen().stage.stageToScreenCoordinates(actor.localToStageCoordinates(
				new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
	}

	/** Taps the middle of the screen. */
	public void tapMiddle() {
		tapAt(screen().stage.stageToScreenCoordinates(new Vector2(screen().stage.getWidth() / 2, screen().stage.getHeight() / 2)));
	}

	/** Taps the actor at a point given as fractions of its width and height (0.5, 0.5 is its middle). */
	public void tap(Actor actor, float x, float y) {
		tapAt(screen().stage.stageToScreenCoordinates(actor.localToStageCoordinates(
				new Vector2(actor.getWidth() * x, actor.getHeight() * y))));
	}

	private void tapAt(Vector2 at) {
		// Down and up are separated by a frame, so the game sees a press and then a release.
		touch(MotionEvent.ACTION_DOWN, at);
		frames(1);
		touch(MotionEvent.ACTION_UP, at);
		frames(1);
	}

	/** A two-finger swipe to the right, starting at a point of the screen given as fractions of its size. */
	public void twoFingerSwipe(float x, float y) {
		final Vector2 at = screen().stage.stageToScreenCoordinates(new Vector2(screen().stage.getWidth() * x, screen().stage.getHeight() * y));
		// Each row holds the x offsets of the two pointers for one step, and −1 in the second
		// column means only the first pointer is down. The first finger lands, the second lands at
		// the same x, both move 60 px right, the second lifts, and then the first lifts.
		final float[][] steps = {{0, -1}, {0, 0}, {60, 60}, {60, 60}, {60, -1}};
		// Pointer index 1 is packed into the POINTER_DOWN and POINTER_UP actions by shifting it by
		// ACTION_POINTER_INDEX_SHIFT.
		final int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
		// One down time serves the whole gesture, since the events of one gesture share it.
		final long down = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			final int count = steps[i][1] < 0 ? 1 : 2;
			final MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
			final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
			for (int p = 0; p < count; p++) {
				ids[p] = new MotionEvent.PointerProperties();
				ids[p].id = p;
				coords[p] = new MotionEvent.PointerCoords();
				coords[p].x = at.x + steps[i][p];
				// The second pointer sits 40 px below the first, so the two never coincide.
				coords[p].y = at.y + 40 * p;
			}
			// Zero meta and button state, precision 1, and zero for the device, edge flags, source
			// and flags.
			final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			graphics.getView().dispatchTouchEvent(event);
			event.recycle();
			frames(1);
		}
	}

	private void touch(int action, Vector2 at) {
		final long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, because each half of a tap gets its own
		// event.
		final MotionEvent event = MotionEvent.obtain(now, now, action, at.x, at.y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** The Back key. */
	public void back() {
		// Down and up are each followed by a frame, as in a tap.
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(1);
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(1);
	}

	/** The Android dialog on show, or null. */
	public Dialog dialog() {
		// Only the latest dialog counts, and only while it is showing.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	private List<TextView> views(Class<? extends TextView> type) {
		final List<TextView> views = new ArrayList<>();
		// Stays empty when no dialog is showing.
		if (dialog() != null) {
			views(dialog().getWindow().getDecorView(), type, views);
		}
		return views;
	}

	private static void views(View view, Class<? extends TextView> type, List<TextView> views) {
		// A view that is not VISIBLE is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A matching view is collected without descending into it; other groups are searched child
		// by child, in order.
		if (type.isInstance(view)) {
			views.add((TextView)view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				views(((ViewGroup)view).getChildAt(i), type, views);
			}
		}
	}

	/** Fills the text fields of the dialog on show, in order (the login dialog: name, password). */
	public void fill(String... values) {
		// Fields are taken in view-tree order; passing more values than there are fields throws
		// from get.
		final List<TextView> fields = views(EditText.class);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	/** Presses the button of that caption in the dialog on show. */
	public void press(String caption) {
		for (TextView button : views(Button.class)) {
			// The first button whose caption matches, ignoring case, is clicked and followed by
			// one frame.
			if (button.getText().toString().equalsIgnoreCase(caption)) {
				button.performClick();
				frames(1);
				return;
			}
		}
		throw new AssertionError("No button \"" + caption + "\"; now: " + describe());
	}

	/** Signs in through the login dialog on show. */
	public void login(String name, String password) {
		// Waits up to 30 s for a dialog before filling in the name and password.
		waitFor(() -> dialog() != null);
		fill(name, password);
		press("Login");
	}

	/** The current screen's name and texts, and the dialog on show with its texts. */
	public String describe() {
		// Once the activity is finishing, the description is a fixed note and neither the screen
		// nor the dialog is read.
		if (activity.isFinishing()) {
			return "(the game has quit)";
		}
		final StringBuilder out = new StringBuilder();
		out.append(screen() == null ? "(no screen)" : screen().getClass().getSimpleName()).append(": ").append(texts());
		if (dialog() != null) {
			final List<String> texts = new ArrayList<>();
			for (TextView view : views(TextView.class)) {
				// Empty views are left out and text fields are shown in angle brackets, so entered
				// values stand apart from labels.
				if (view.getText().length() > 0) {
					texts.add(view instanceof EditText ? "<" + view.getText() + ">" : view.getText().toString());
				}
			}
			out.append("\n  dialog: ").append(texts);
		}
		return out.toString();
	}
}
