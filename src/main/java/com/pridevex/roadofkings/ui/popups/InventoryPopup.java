/*
 * Popup listing the player's inventory under a title, one row per item with a square icon and a
 * name, in ItemComparator order. The items come from the running game's simulation each time the
 * content is filled.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.ui.AtlasSkin;

public class InventoryPopup extends BasePopup {

	public InventoryPopup(AtlasSkin uiContext) {
		super(uiContext, true);
	}
	
	@Override
	public void fillContent(Table content) {
		content.add(new Label(Strings.get("INVENTORY"), uiContext)).colspan(2);
		
		Array<Item> items = RoadOfKings.instance.sim.inventory.getItems();
		// Sorts the array returned by getItems in place, by archetype first and then by name.
		items.sort(new ItemComparator(this));
		for (Item item : items) {
			content.row();
			String text = item.jsGet_name();
			// Quantities above one add a suffix such as (x3); a single item shows only its name.
			if (item.jsGet_quantity() > 1) {
				text += String.format(" (x%d)", item.jsGet_quantity());
			}
			Label itemLabel = new Label(text, uiContext);
			itemLabel.setStyle(uiContext.get("small", LabelStyle.class));
			// The label's height sizes the icon square so the icon matches the text, and the
			// drawable is looked up by the lowercased archetype name.
			float itemHeight = itemLabel.getPrefHeight();
			Drawable drawable = uiContext.getDrawable(item.getArchetype().toString().toLowerCase());
			Image icon = new Image(drawable);
			icon.setWidth(itemHeight);
			icon.setHeight(itemHeight);
			icon.setScaling(Scaling.fill);
			content.add(icon).prefWidth((int)itemHeight).prefHeight((int)itemHeight);
			content.add(itemLabel).align(Align.left).padLeft(4f);
		}
		
		addPressHint(content);		
	}
}
