/*
 * Row of portraits for the map screen's party. refresh rebuilds it from the game's current party
 * and keeps a map from each character to its portrait, so status icons can float up from the right
 * place. Clicks go back to MapScreen through PortraitClickListener.
 */
package com.pridevex.roadofkings.ui.screens.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.EnduranceBar;
import com.pridevex.roadofkings.ui.EnduranceBar.Mode;
import com.pridevex.roadofkings.ui.UiFactory;

/**
 * A portrait with its endurance bar per party member; a tap shows the member's card.
 */
public class PartyPanel extends Table {
	private MapScreen screen;
	private AtlasSkin skin;
	private ObjectMap<PlayerCharacter, Actor> portraits = new ObjectMap<PlayerCharacter, Actor>();

	PartyPanel(MapScreen screen, AtlasSkin skin) {
		this.screen = screen;
		this.skin = skin;
	}

	public void refresh() {
		// Both the cells and the lookup map are cleared, so a member who has left leaves no stale
		// portrait behind.
		clear();
		portraits.clear();
		for (PlayerCharacter pc : RoadOfKings.instance.sim.party) {
			Table portrait = new Table();
			portrait.add(new Image(UiFactory.findRegion(skin, pc.getIconName())));
			portrait.row();
			// The bar's range is the member's maximum endurance, and updateFrom sets its current
			// fill.
			EnduranceBar bar = new EnduranceBar(pc.jsGet_maxEndurance(), Mode.TINY, skin);
			bar.updateFrom(pc);
			portrait.add(bar).fillX().height(bar.getMinHeight());
			// Tables default to childrenOnly. Enabling touch lets a tap anywhere in the portrait,
			// including the bar, reach the listener.
			portrait.setTouchable(Touchable.enabled);
			portrait.addListener(new PortraitClickListener(screen, pc));
			add(portrait).space(4);
			portraits.put(pc, portrait);
		}
	}

	/**
	 * Floats a food icon (a meal) or a starving icon up from the member's portrait. It floats on
	 * the stage, since the damage that follows starving rebuilds the portraits.
	 */
	public void showStatusChange(PlayerCharacter pc, boolean starving) {
		// pc must have been in the party at the last refresh, since the result of this lookup is
		// used without a check.
		Actor portrait = portraits.get(pc);
		Image icon = new Image(skin.getDrawable(starving ? "starving" : "food"));
		// The icon starts centred on the portrait's top edge and floats up by half the portrait's
		// height.
		Vector2 pos = portrait.localToStageCoordinates(new Vector2(portrait.getWidth() / 2, portrait.getHeight()));
		icon.setPosition(pos.x - icon.getWidth() / 2, pos.y);
		screen.showFloatUp(icon, portrait.getHeight() / 2);
	}
}
