/*
 * Title and menu overlay that lays out a logo, a message, an optional progress bar, option buttons
 * and either a version label or a blank spacer. build rebuilds the whole table each time. It
 * remembers the last title and options, so setProgress and rebuild can redo the layout with or
 * without a progress bar. Each option button gets a DataButtonListener bound to this screen, and
 * result is a fresh Promise per screen. The back key asks for quit confirmation, and show() starts
 * the theme music unless the constructor's skip flag was set.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.CompositeDrawable;
import com.pridevex.roadofkings.ui.ProgressBarWidget;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.SoundManager.ROKMusic;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.util.Promise;

public class TitleScreen extends BaseScreen {

	/**
	 * A new Promise is created in the constructor for each screen.
	 */
	public Promise result = null;

	private String title = null;
	private Object[] options = null;
	private Label versionLabel = null;
	private Label messageLabel = null;
	private ProgressBarWidget progressBar = null;
	private boolean skipTheme = false;
	
	/**
	 * showVersion adds the version label at the bottom. skip stops show() from switching to the theme
	 * music.
	 */
	public TitleScreen(String message, Object[] options, boolean showVersion, boolean skip) {
		AtlasSkin ui = getUi();
		skipTheme = skip;
		// versionLabel must be set before show(), because build() chooses the bottom row from it.
		if (showVersion) {
			String version = RoadOfKings.instance.getVersion();
			versionLabel = new Label(version, ui, "small");
		} else {
			versionLabel = null;
		}
		result = new Promise();
		show(message, options);
		// Runs after the first layout, so the screen's controls exist before menu sounds start
		// loading.
		SoundManager.getInstance().preloadMenuSounds();
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * messageLabel is always non-null here, because the constructor builds the layout through
	 * show.
	 */
	public void setTitle(String title) {
		this.title = title;
    	messageLabel.setText(title);
	}
	
	public void setProgress(int value) {
		// The first call switches to a layout with a progress bar, reusing the last title and
		// options. Later calls only move the bar.
		if (progressBar == null)
			build(title, options, true);
		progressBar.setValue(value);
	}
	
	
	public void rebuild() {
		// Rebuilds only when a bar is showing, and the rebuild has no bar. The next setProgress
		// therefore adds it back.
		if(progressBar != null)
			build(title, options, false);
	}
	
	
	public void show(String message, Object[] options) {
		build(message, options, false);
	}

	
	public void build(String message, Object[] options, boolean showProgress) {
		this.title = message;
		this.options = options;
		Skin ui = getUi();		
		Table t = getOverlayTable();
		
		t.clear();
		Drawable bg = ui.getDrawable("title-bg");
		CompositeDrawable bgdrawable = new CompositeDrawable(
			ui.getTiledDrawable("title-bg-texture"), 
			bg
		);
		t.setBackground(bgdrawable);
		t.pad(0);
		t.clear();
		t.setWidth(stage.getWidth());
		t.setHeight(stage.getHeight());
		
		Table inner = new Table();

		Image title = new Image(ui.getDrawable("title"), Scaling.fit);
		title.setName("title");
		title.addListener(new TitleCreditsListener(this));		
		
		// With a version label, the logo cell is held at the image's own height. Without one, the
		// logo expands and sits at the top.
		if (versionLabel != null)
			inner.add(title).height(title.getHeight()).fill().expand(); 
		else
			inner.add(title).fill().expand().align(Align.top);
		
		t.row();
		t.add(inner).fill().align(Align.top);

		t.row();
		messageLabel = new Label(message, this.getUi());
		// Spacing is a fifth of the label's preferred height, for example 40 px gives 8 px. This
		// value pads the message. When options exist, the first button's height replaces it for
		// the spacing between buttons.
		int spacing = (int)messageLabel.getPrefHeight()/5;
	    messageLabel.setWrap(true);
	    messageLabel.setAlignment(Align.center);
		t.add(messageLabel).fill().expand().align(Align.center).padTop(spacing);
		
		// A layout without a bar drops the old one, so the next setProgress builds it again.
		progressBar = null;
		if(showProgress) {
			t.row();
			progressBar = new ProgressBarWidget(100, ui.getDrawable("loading-border"), ui.getDrawable("loading-fill"));
			progressBar.setAnimated(true);
			t.add(progressBar).align(Align.center).minWidth(stage.getWidth()*0.8f).minHeight(progressBar.getMinHeight());
		}
						
		if (options != null && options.length > 0) {
			Table h = new Table();
			ROKButton[] buttons = new ROKButton[options.length];
			for (int i=0, z=options.length; i<z; i++) {
				String style = "default";				
				Object s = options[i];				
				// An option equal to the localized "PLAY" string gets the big style and twice its
				// preferred width as a minimum, for example 120 px becomes 240 px.
				boolean defaultOption = Strings.get("PLAY").equals(s);
				if (defaultOption) 
					style = "big";				
				buttons[i] = UiFactory.createButton(s, ui, new DataButtonListener(this), style);				
				// the first button's height sets the spacing for all buttons
				if (i==0) 
					spacing = (int)buttons[i].getPrefHeight()/5;
				if (defaultOption) {
					float w = buttons[i].getPrefWidth()*2 ;
					h.add(buttons[i]).minWidth(w).fillX().space(spacing);
				} else 
					h.add(buttons[i]).space(spacing);
			}
			t.row();
			t.add(h);

		} 

		// The bottom row is either the right-aligned version label or an empty cell as tall as one
		// small label, which keeps a similar bottom margin.
		if (versionLabel != null) {
			t.row();
			t.add(versionLabel).align(Align.right);
		} else {
			// spacing
			Label spaceText = new Label("Space", ui, "small");
			t.row();
			t.add().height(spaceText.getPrefHeight());
		}
		// Lays out the table right away, so sizes are available as soon as build returns.
		t.validate();
	}
	
	
	@Override
	public String getScreenName() {
		return "TitleScreen"; 
	}
	
	@Override
	public void show() {
		super.show();
		if (!skipTheme) {
			SoundManager.getInstance().switchMusic(ROKMusic.THEME, false);
		}
	}
	
	@Override
	public boolean handlesBack() {
		Promise askQuit = RoadOfKings.instance.askYesNo(Strings.get("ASK_QUIT"));
		askQuit.then(new ExitCallback(this));
		return true;
	}	
	
}
