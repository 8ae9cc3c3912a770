/*
 * Full-stage popup that centres a framed content table, fades in and out, and reports that it has
 * closed through a Promise. show adds it to the stage, then hide sizes it and rebuilds the content
 * through the subclass's fillContent, and then it fades in. It closes either through the auto-hide
 * sequence or through fadeOut, which a click starts when closeOnClick is set. Both paths end in a
 * PopupHideAction, which resolves the promise with callbackArg; screen queues wait on that
 * promise.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.UiScreen;
import com.pridevex.roadofkings.util.Promise;

public abstract class BasePopup extends WidgetGroup implements UiScreen {
	protected static final Color textColor = Color.WHITE;

	protected AtlasSkin uiContext;
	
	/**
	 * Resolved once by PopupHideAction, which then sets it to null, so getContent returns null
	 * after closing.
	 */
	protected Promise callback;
	protected Object callbackArg;

	protected Table content;

	/**
	 * Seconds to stay fully visible before fading out on its own; -1 or lower disables auto-hide,
	 * while 0 fades out right after the 0.5 s fade-in.
	 */
	protected float autoHideDelay = -1;
	protected boolean closeOnClick = false;
	protected String clickSound = SoundFiles.clickSound;
	
	public BasePopup(AtlasSkin uiContext) {
		this(uiContext, -1, false);
	}

	public BasePopup(AtlasSkin uiContext, boolean closeOnClick) {
		this(uiContext, -1, closeOnClick);
	}

	public BasePopup(AtlasSkin uiContext, float autoHideDelay, boolean closeOnClick) {
		setName("popup");

		this.uiContext = uiContext;
		this.autoHideDelay = autoHideDelay;
		this.closeOnClick = closeOnClick;
		
		this.callback = new Promise();
		this.callbackArg = null;
		
		this.content = new Table();
		this.content.setBackground(this.uiContext.getDrawable("popup-frame"));
		addActor(this.content);
		
		setTouchable(Touchable.enabled);
		addListener(new PopupClickListener(this));
	}

	public void layoutContent() {
		content.clear();
		fillContent(content);
		content.pack();
	}
	
	public abstract void fillContent(Table content);
	
	protected Cell<Table> addPressHint(Table table) {
		Table forever = new Table();
		int n = 3;
		
		for (int i = 0; i < n; ++i) {
			// Each icon's cycle lasts p*2 + 0.5 + 2 + 0.5 + (1-p)*2 = 5 s, so all three repeat in
			// step but staggered; with p = 0, 1/3 and 2/3 the fade-ins start at 0, 0.67 and 1.33
			// s.
			final float p = (float)i / (float)n;
			Image icon = new Image(uiContext.getDrawable("pressme"));
			icon.getColor().a=0;
			
			icon.addAction(Actions.forever(
					Actions.sequence(Actions.delay(p*2f), Actions.fadeIn(0.5f), Actions.delay(2f), Actions.fadeOut(0.5f), Actions.delay((1-p)*2f))		
					));
			
			forever.add(icon);
		}
		
		table.row();
		return table.add(forever).expandX().align(Align.bottomRight);
	}

	public void show(Stage stage) {
		stage.addActor(this);
		hide(stage);
		fadeIn();
	}

	public Promise getContent() {
		return callback;
	}
	
	public void update(float dt) {
		//nop
	}

	/**
	 * Despite the name, this lays out: it sets the stage width before layoutContent so fillContent
	 * can size against it, then centres the packed table, e.g. an 800-wide stage and a 300-wide
	 * table give x = 250.
	 */
	public void hide(Stage stage) {
		setX(0);
		setY(0);
		setWidth(stage.getWidth());
		setHeight(stage.getHeight());
		
		layoutContent();

		content.setX((getWidth() - content.getWidth()) / 2);
		content.setY((getHeight() - content.getHeight()) / 2);
	}

	public void reset(Stage stage) {
		remove();
	}

	/**
	 * With auto-hide, the whole fade-in, wait, fade-out and resolve sequence is queued here;
	 * without it only the fade-in runs, and closing needs fadeOut.
	 */
	public void fadeIn() {
		getColor().a = 0;
		addAction(autoHideDelay > -1 
				? Actions.sequence( Actions.fadeIn(0.5f), Actions.delay(autoHideDelay), Actions.fadeOut(0.5f), createHideAction()) 
				: Actions.fadeIn(0.5f));
	}

	protected void fadeOut() {
		// Clearing first stops a pending auto-hide sequence from fading and resolving a second
		// time alongside this one.
		clearActions();
		addAction(Actions.sequence( Actions.fadeOut(0.5f), createHideAction() ));
	}

	protected Action createHideAction() {
		return new PopupHideAction(this);
	}
	
}
