/*
 * Popup announcing found treasure, either an amount of gold or an item, which closes on click or
 * after the given delay. Both constructors reduce their case to a title, an icon drawable, an
 * optional description and a kind string. fillContent arranges these in a two-column table ending
 * with the press hint, and show also asks the game for the tip keyed by the kind.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.ui.AtlasSkin;

public class TreasurePopup extends BasePopup {
	private String title;
	private Drawable icon;
	private String description;
	private String kind;

	public TreasurePopup(AtlasSkin uiContext, int goldValue, float autoHideDelay) {
		super(uiContext, autoHideDelay, true);

		// Only exactly 1 uses the singular text; every other value, including 0, goes through the
		// formatted plural.
		if (goldValue == 1) {
			this.title = Strings.get("GOLD_SINGLE");
		} else {
			this.title = Strings.format("GOLD_MANY", goldValue);
		}

		this.icon = uiContext.getDrawable("gold");
		this.description = null;
		this.kind = "GOLD";
	}

	public TreasurePopup(AtlasSkin uiContext, Item item, float autoHideDelay) {
		super(uiContext, autoHideDelay, true);
		
		this.title = item.jsGet_name();
		// The drawable is named after the archetype in lower case, while kind keeps its original
		// case for the tip key.
		this.icon = uiContext.getDrawable(item.getArchetype().toString().toLowerCase());
		this.description = item.jsGet_description();
		this.kind = item.getArchetype().toString();
	}

	@Override
	public void fillContent(Table content) {
		content.add(new Label(Strings.get("TREASURE"), uiContext)).colspan(2);
		
		content.row();
		Image icon = new Image(this.icon);
		icon.setName("treasureicon");
		content.add(icon);
		
		Label text = new Label(title, uiContext);
		text.setColor(textColor);
		content.add(text).padLeft((int)text.getPrefHeight() / 4);

		float w = getWidth() / 3;
		
		if (description != null ) {
			content.row();
			text = new Label(description, uiContext);
			text.setColor(textColor);
			text.setWrap(true);
			text.setWidth(w);
			text.layout();
			// The width and layout are set first so the wrapped label measures its height at a
			// third of the popup's width.
			content.add(text).colspan(2).minWidth((int)w).expand();
		}

		addPressHint(content).colspan(2);
	}

	@Override
	public void show(Stage stage) {
		super.show(stage);
		// For gold the key is GotTreasure_GOLD.
		RoadOfKings.instance.showTip("GotTreasure_" + kind, this);
	}

}
