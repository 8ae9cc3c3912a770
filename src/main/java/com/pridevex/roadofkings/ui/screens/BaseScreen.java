/*
 * Base for the game's screens. It owns the scene2d stage, serves as its gesture listener, and runs
 * two FIFO queues of UiScreen overlays: screenStack, filled by push, pushPopup and delay, and
 * popupQueue, filled by showTip. Only the head of each queue is shown and updated. pushOnto hangs
 * a DismissCallback on each entry's promise, which removes the head once it resolves and shows the
 * next entry. update and render drive the stage, pooled particle effects and debug text, and
 * resize re-fits the viewport, the overlay table and the queue heads.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.Sim.SimEvent;
import com.pridevex.roadofkings.ui.ActionActor;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.GestureStage;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.ui.UiScreen;
import com.pridevex.roadofkings.ui.actions.ActionFactory;
import com.pridevex.roadofkings.ui.popups.BasePopup;
import com.pridevex.roadofkings.ui.popups.TipPopup;
import com.pridevex.roadofkings.util.Promise;

import java.util.Iterator;

public abstract class BaseScreen extends GestureAdapter {
	/**
	 * Read by the constructor to size the stage and by show to run resize; both start at 0.
	 */
	public static int viewportWidth = 0;
	public static int viewportHeight = 0;

	private Table overlayTable;

	private Actor scaledActor;
	private Array<UiScreen> screenStack = new Array<UiScreen>();
	private int lastPointer = -1;
	private ObjectMap<Object, Object> tags = new ObjectMap<Object, Object>();
	private Array<PooledEffect> effects = new Array<PooledEffect>();

	protected Array<UiScreen> popupQueue = new Array<UiScreen>();

	private boolean paused = false;
	/**
	 * The popupQueue head while it is on screen, or null; DismissCallback and clearPopups keep it
	 * in step.
	 */
	BasePopup activePopup = null;

	private Button feedbackButton = null;
	ROKButton profileButton = null;

	public final GestureStage stage;
	private AtlasSkin uiContext;

	public BaseScreen() {
		this.stage = new GestureStage(viewportWidth, viewportHeight, false);
		this.stage.setGestureListener(this);
		this.uiContext = RoadOfKings.instance.uiSkin;
	}

	/**
	 * Queues a CountdownTimer on screenStack like any other overlay, so it reaches the head only
	 * after the entries ahead of it are dismissed.
	 */
	public Promise delay(float delay) {
		return push(new CountdownTimer(this, delay));
	}

	public abstract String getScreenName();
	
	public boolean isTopScreen() {
		return RoadOfKings.instance.getCurrentScreen() == this;
	}
	
	public Promise pushPopup(BasePopup popup) {
		return push(popup);
	}
	
	public Promise showTip(String key, String targetName, Actor target) {
		// A non-null name takes precedence over target; the lookup searches the whole stage tree
		// and can find nothing, which leaves a null target.
		Actor t = targetName != null ? stage.getRoot().findActor(targetName) : target;
		return pushOnto(new TipPopup(getUi(), key, t), popupQueue);
	}

	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
		// Shows the head that was held back while paused; if it was already showing, it is shown
		// again.
		if (popupQueue.size > 0) {
			this.activePopup = (BasePopup)popupQueue.get(0);
			this.activePopup.show(stage);
		}
	}
	
	public Promise push(UiScreen screen) {
		return pushOnto(screen, screenStack);
	}

	private Promise pushOnto(UiScreen screen, Array<UiScreen> screenStack) {
		Promise callback = screen.getContent();
		// The queue and screen go along as extra arguments so DismissCallback knows which queue to
		// pop and can check that it popped this screen.
		callback.then(new DismissCallback(this), screenStack, screen);

		screenStack.add(screen);

		// show only first screen when pushing onto the screen stack.
		
		if (screenStack.size == 1) {
			// Only popupQueue entries are held back while paused; screenStack entries, including
			// popups from pushPopup, show at once.
			if (!paused || screenStack != this.popupQueue) { //popups are allowed to appear over a paused stage
				if (screenStack == this.popupQueue) this.activePopup = (BasePopup) screen;
				screen.show(stage);
			}
		}
		
		return callback;
	}

	public boolean hasScreens() {
		return screenStack.size > 0;
	}

	public void afterScreens(ScreenTask task) {
		afterScreens(task, screenStack);
	}
	
	/**
	 * Waits on the last entry, which reaches the head only after all earlier ones are removed;
	 * with an empty queue the task runs synchronously.
	 */
	public void afterScreens(ScreenTask task, Array<UiScreen> stack) {
		if (stack.size > 0) {
			Promise c = stack.get(stack.size - 1).getContent();
			c.then(new ScreenTaskAdapter(this), task, stack);
		} else {
			task.run();
		}
	}
	

	public void update(float dt) {
		stage.act(dt);
		if (screenStack.size > 0)
			screenStack.get(0).update(dt);
		if (popupQueue.size > 0)
			popupQueue.get(0).update(dt);

		if (effects.size > 0) {
			// Finished effects go back to their pool and are removed through the iterator, which
			// allows removal while iterating.
			for (Iterator<PooledEffect> it = effects.iterator(); it.hasNext();) {
				PooledEffect e = it.next();
				e.update(dt);

				if (e.isComplete()) {
					e.free();
					it.remove();
				}
			}
		}

		if (feedbackButton != null) {
			// Re-adds the buttons whenever something has taken them off the stage; the profile
			// button is first attached here, because resize only creates it.
			if (feedbackButton.getParent() == null) {
				stage.addActor(feedbackButton);
				feedbackButton.toFront();
			}
		}

		if (profileButton != null) {
			if (profileButton.getParent() == null) {
				stage.addActor(profileButton);
				profileButton.toFront();
			}
		}
	}

	public void render() {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		stage.draw();
		// stage.draw has already ended its batch, so effects open their own begin/end pair and
		// appear above all actors.
		if (effects.size > 0) {
			Batch s = stage.getBatch();
			s.begin();
			for (PooledEffect e : effects) {
				e.draw(s);
			}
			s.end();
		}

		Array<String> debugMessages = RoadOfKings.instance.getDebugMessages();
		if (debugMessages.size > 0) {
			// Lines run from the top edge downward, a third of the way across and one line height
			// apart; the list is then cleared, so each message shows for one frame.
			float x = stage.getWidth() / 3;
			float y = stage.getHeight();
			
			Skin skin = getUi();

			BitmapFont font = skin.getFont("endurance-font");
			Batch batch = stage.getBatch();
			batch.begin();

			for (String line : debugMessages) {
				font.draw(batch, line, x, y);
				y -= font.getLineHeight();
			}

			batch.end();
			debugMessages.clear();
		}
	}

	public void resize(int width, int height) {
		RoadOfKings.instance.log(LogLevel.INFO, "Resoultion: %dx%d %f DPI", width, height, Gdx.graphics.getDensity());

		// The world takes the requested size, while the viewport maps it onto the real back buffer
		// with the camera centred.
		stage.getViewport().setWorldSize(width, height);
		stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		if (this.overlayTable != null) {
			overlayTable.setWidth(width);
			overlayTable.setHeight(height);
			overlayTable.layout();
		}

		if (scaledActor != null) {
			fitScaledActor();
		}

		// For BasePopup heads, hide re-stretches them over the new stage size and re-centres their
		// content.
		if (this.screenStack.size > 0) {
			UiScreen screen = this.screenStack.get(0);
			screen.hide(stage);
		}

		if (this.popupQueue.size > 0) {
			UiScreen screen = this.popupQueue.get(0);
			screen.hide(stage);
		}

		if (RoadOfKings.instance.getPlatform().isFeedbackEnabled()) {
			if (feedbackButton == null) {
				Skin skin = getUi();
				Button b = new Button(skin.getDrawable("feedback"));
				feedbackButton = b;

				b.addListener(new FeedbackClickListener(this));
				stage.addActor(b);
			}

			// Right edge, vertically centred: a height of 720 and a 100-high button give y = 310.
			feedbackButton.setX(width - feedbackButton.getWidth());
			feedbackButton.setY((height - feedbackButton.getHeight()) / 2);
			feedbackButton.toFront();
		}

		if (Sim.isCheatEnabled("profile")) {
			if (profileButton == null) {
				profileButton = UiFactory.createButton("Profiling OFF", getUi(), new ProfilingClickListener(this));
			}

			profileButton.setX(0);
			profileButton.setY((height - profileButton.getHeight()) / 2);
		}
	}

	private void fitScaledActor() {
		// Stretches the actor to cover the stage, e.g. a 640x480 actor on a 1280x720 stage gets
		// scales of 2 and 1.5.
		scaledActor.setScaleX(stage.getWidth() / scaledActor.getWidth());
		scaledActor.setScaleY(stage.getHeight() / scaledActor.getHeight());
	}

	public void show() {
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		
		resize(viewportWidth, viewportHeight);
	}

	public void clearPopups() {
		// The active popup is removed directly without its hide action, so its promise is not
		// resolved here.
		this.popupQueue.clear();
		if (this.activePopup != null) {
			this.activePopup.remove();
			this.activePopup = null;
		}
	}
	
	public void onShow() {
		//nop
	}
	
	public void onHide() {
		//nop
	}
	
	public boolean handlesBack() {
		return false;
	}

	public void dispose() {
		stage.dispose();
		for (PooledEffect e : effects) {
			e.free();
		}
		effects.clear();
		tags.clear();
	}

	public AtlasSkin getUi() {
		return uiContext;
	}

	protected Table getOverlayTable() {
		// Created lazily as a top-aligned table covering the stage; resize keeps its size in step
		// afterwards.
		if (overlayTable == null) {
			overlayTable = new Table(getUi());
			stage.addActor(overlayTable);
			overlayTable.setX(0);
			overlayTable.setY(0);
			overlayTable.setWidth(stage.getWidth());
			overlayTable.setHeight(stage.getHeight());
			overlayTable.align(Align.top);
		}
		return overlayTable;
	}

	public void onSimEvent(SimEvent ev, Object... args) {
		//nop
	}

	public ActionActor floatUp(final Actor actor, float distance) {
		return floatUp(actor, distance, stage.getRoot());
	}
	
	public ActionActor floatUp(final Actor actor, float distance, Group container) {
		// The actor rises by distance while fading out over 1 s, then removes itself.
		SequenceAction done = Actions.sequence(Actions.parallel(Actions.moveBy(0, distance, 1), Actions.fadeOut(1)), Actions.removeActor());
		// The trailing 1 s delay matches the float, so this sequence finishes when the float ends.
		SequenceAction action = Actions.sequence(ActionFactory.addActor(actor), Actions.addAction(done, actor), Actions.delay(1));
		return new ActionActor(container, action);
	}
	
	public Promise showFloatUp(final Actor actor, float distance, Group container) {
		ActionActor a = floatUp(actor, distance, container);
		a.execute();
		return a;
	}
	
	public Promise showFloatUp(final Actor actor, float distance) {
		ActionActor a = floatUp(actor, distance);
		a.execute();
		return a;
	}
	
	
	public Promise showFloatingText(String text, Color color, float x, float y, int align) {
		return showFloatingText(text, color, x, y, align, stage.getRoot());
	}
	
	public Promise showFloatingText(String text, Color color, float x, float y, int align, Group container) {
		Label label = new Label(text, getUi(), "small");
		label.setColor(color);
		label.setWidth(label.getPrefWidth());
		label.setHeight(label.getPrefHeight());

		// The flags shift the label so that x marks its centre or right edge: a 40-wide label at x
		// = 100 starts at 80 when centred, at 60 when right-aligned and at 100 otherwise.
		if ( ( align & Align.center ) != 0 ) x-=label.getWidth()*.5f;
		else if (( align & Align.right ) != 0 ) x-=label.getWidth();
		
		label.setPosition(x, y);
		
		return showFloatUp(label, label.getPrefHeight() * 3, container);
	}
	
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		// Stored because fling has no pointer argument and needs to know which touch started the
		// gesture.
		lastPointer = pointer;
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Pointer 0 is the first finger, so the cheat needs a fling made by a later pointer, such
		// as a second finger.
		if (lastPointer > 0 && RoadOfKings.instance.getPlatform().isCheatGestureEnabled()) {
			RoadOfKings.instance.enterCheat();
			return true;
		} else {
			return super.fling(velocityX, velocityY, button);
		}
	}

}
