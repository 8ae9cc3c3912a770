/*
 * A progress bar for a combatant's endurance, drawn from skin drawables: a border background and a
 * fill knob chosen by health state. Only FULL mode sets a font.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.pridevex.roadofkings.sim.Combatant;

public class EnduranceBar extends ProgressBarWidget {

	public enum Mode {
		FULL,
		TINY,
	}
	
	private Skin skin;
	private boolean borderEnabled;
	
	public EnduranceBar(int max, Mode mode, Skin skin) {
		super(max);
		this.skin = skin;
		borderEnabled = true;

		this.setBackground(this.skin.getDrawable("endurance-border"));
		this.setKnob(this.skin.getDrawable("endurance-fill-healthy"));

		if (mode == Mode.FULL) 
			this.setFont(this.skin.getFont("endurance-font"));
	}
	
	/**
	 * Switches between the normal and disabled border drawables; the fill is not changed.
	 */
	public void setBorderEnabled(boolean enabled) {
		this.borderEnabled = enabled;
		if (borderEnabled) 
			this.setBackground(skin.getDrawable("endurance-border"));
		else 
			this.setBackground(skin.getDrawable("endurance-border-disabled"));
	}
	
	/**
	 * The total is set to maximum endurance, then the fill is chosen, then the value is set to
	 * current endurance.
	 */
	public void updateFrom(Combatant combatant) {
		setTotal(combatant.jsGet_maxEndurance());
		// Checks run from the worst state to the healthiest, and the first match picks the fill.
		// Dead and unconscious share the same drawable.
		if (combatant.isDead()) {
			this.setKnob(skin.getDrawable("endurance-fill-unconscious"));
		}
		else if (combatant.isUnconscious()) {
			this.setKnob(skin.getDrawable("endurance-fill-unconscious"));
		} 
		else if (combatant.isSeriouslyWounded()) {
			this.setKnob(skin.getDrawable("endurance-fill-seriouslywounded"));
		} 
		else if (combatant.isWounded()) {
			this.setKnob(skin.getDrawable("endurance-fill-wounded"));
		} 
		else {
			this.setKnob(skin.getDrawable("endurance-fill-healthy"));
		}
		this.setValue(combatant.jsGet_curEndurance());
	}

	/**
	 * Copies total, value and fill only; the border state and font stay as they were.
	 */
	public void copyFrom(EnduranceBar otherBar) {
		this.setTotal(otherBar.getTotal());
		this.setValue(otherBar.getValue());
		this.setKnob(otherBar.getKnob());
	}
}
