/*
 * Popup showing a character's name, portrait, endurance and combat skill, with an optional remove
 * button. Its entrance and exit can animate from and back to the stage point (x, y). fadeIn moves
 * the content into its own group so that group can be scaled, moved and faded as one. fadeOut and
 * the auto-hide timer both finish with the action from buildHideAction. setAnimateIn and
 * setAnimateOut only take effect if called before the matching action is built.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.UiFactory;

public class CharacterPopup extends BasePopup {
	PlayerCharacter character;
	private float x, y;
	private boolean animateIn, animateOut;
	private WidgetGroup group;
	private boolean removable;

	public CharacterPopup(AtlasSkin uiContext, PlayerCharacter character, float x, float y, boolean removable) {
		super(uiContext, true);
		this.character = character;
		this.x = x;
		this.y = y;
		animateIn = true;
		animateOut = true;
		this.removable = removable;
		clickSound = SoundFiles.swish1Sound;
	}
	
	public void setAnimateIn(boolean animateIn) {
		this.animateIn = animateIn;
	}
	
	public void setAnimateOut(boolean animateOut) {
		this.animateOut = animateOut;
	}
	
	@Override
	public void fillContent(Table content) {
		content.add(new Label(character.jsGet_name(), uiContext)).colspan(2);
		content.row();
		content.add(new Image(UiFactory.createDrawable(uiContext, character.jsGet_iconName(), true), Scaling.fit))
			.expand().align(Align.topLeft);
		Table statsPanel = new Table();
		statsPanel.add(statLabel(Strings.get("ENDURANCE"))).align(Align.left);
		// Shown as current over maximum, for example 7 / 12.
		statsPanel.add(statLabel(String.format("%d / %d", character.jsGet_curEndurance(), character.jsGet_maxEndurance())))
			.align(Align.right);
		statsPanel.row();
		statsPanel.add(statLabel(Strings.get("COMBAT_SKILL"))).align(Align.left);
		statsPanel.add(statLabel(String.format("%d", character.jsGet_combatSkill()))).align(Align.right);
		// The remove button is never offered for the simulation's own player character, even when
		// removal is allowed.
		if (removable && character != RoadOfKings.instance.sim.player) {
			statsPanel.row();
			statsPanel.add(UiFactory.createButton(Strings.get("REMOVE"), uiContext, 
					new RemoveClickListener(this), "small")).colspan(2).align(Align.right);
		}
		content.add(statsPanel);
		
		addPressHint(content).colspan(2);
	}
	
	private Label statLabel(String text) {
		Label label = new Label(text, uiContext);
		label.setStyle(uiContext.get("small", LabelStyle.class));
		return label;
	}
	
	@Override
	public void fadeIn() {
		// The content moves into a fresh WidgetGroup, so the whole block can be transformed
		// without changing the popup's own position.
		content.remove();
		group = new WidgetGroup();
		group.addActor(content);
		addActor(group);
		Action action = null;
		if (animateIn) {
			group.getColor().a = 0f;
			group.setScale(0f);
			// The group starts invisible, at zero scale and at (x, y). Over half a second it then
			// grows to full size while moving to the origin and fading in.
			group.setPosition(x, y);
			action = Actions.parallel(
					Actions.scaleTo(1f, 1f, .5f), Actions.moveTo(0, 0, .5f), Actions.fadeIn(.5f));
		}
		// Any delay above -1 schedules the hide. With an entrance animation, the delay counts from
		// the animation's end.
		if (autoHideDelay > -1f) {
			if (action != null) {
				action = Actions.sequence(action, 
						Actions.delay(autoHideDelay), buildHideAction());
			} else {
				action = Actions.sequence(
						Actions.delay(autoHideDelay, buildHideAction()));
			}
		}
		if (action != null) {
			group.addAction(action);
		}
	}
	
	@Override
	protected void fadeOut() {
		// Cancels any pending entrance or auto-hide so the hide cannot run twice; group exists
		// only once fadeIn has run.
		group.clearActions();
		group.addAction(buildHideAction());
	}
	
	private Action buildHideAction() {
		// The animated exit shrinks and fades back toward (x, y) over half a second; otherwise the
		// popup only fades.
		if (animateOut) {
			return Actions.sequence(
					Actions.parallel(Actions.scaleTo(0, 0, .5f), 
							Actions.moveTo(x, y, .5f), 
							Actions.fadeOut(.5f)),
					createHideAction());
		} else {
			return Actions.sequence(Actions.fadeOut(.5f), createHideAction());
		}
	}
}
