/*
 * A stacked nameplate for one combatant in combat. The bottom layer is a skinned background
 * holding a square portrait and a name banner with an endurance bar. Above it, a right-aligned
 * role icon shows for non-allies. The avatar size and the padding taken from the skin are static,
 * computed once by the first nameplate, and then shared by all nameplates. setCombatant must be
 * called before refresh, fitName or toString, since they read combatant. It assigns the portrait
 * and icon, refreshes the health state, lays out the plate and then shortens the name to fit the
 * laid-out bar.
 */
package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.EnduranceBar;
import com.pridevex.roadofkings.ui.EnduranceBar.Mode;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.util.NameFormatter;

public class CombatantNameplate extends Stack {
	
	/**
	 * A value of 0 means "not yet computed"; the constructor fills it in once from the screen
	 * size.
	 */
	private static float avatarSize = 0; 	// size of image
	private static float nameplatePad = 0; 	// half of the nameplate's right padding in the skin
	private static float nameWidthFactor = 4.5f; // width of the name banner, in portraits
	/**
	 * avatarSizes and avatarBreakpoints are parallel tables: index i pairs a size with the minimum
	 * screen dimension that selects it.
	 */
	private static final float[] avatarSizes = new float[] {16, 24, 40, 64}; 
	private static final int[] avatarBreakpoints = new int[] {320, 480, 800, 1280}; 

	public Combatant combatant;
	public boolean ally;
	
	private Label nameLabel;
	private Image portrait;
	private Image roleIcon;
	private EnduranceBar enduranceBar;
	private AtlasSkin skin;

	public CombatantNameplate(AtlasSkin skin) {
		super();
		this.skin = skin;
		// The larger screen dimension is used, so the size does not depend on orientation.
		if (avatarSize == 0)
			computeAvatarSize(Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		
		if (nameplatePad == 0)
			nameplatePad = skin.getPatch("nameplate").getPadRight()/2;
		
		// background with portrait and name banner
		Table bg = new Table(skin);		
		bg.setBackground(skin.getDrawable("nameplate"));		
		this.layoutContent(bg, skin);
		this.add(bg);
		
        // The role icon starts with no drawable; setCombatant assigns one or hides it.
        roleIcon = new Image((Drawable)null);
        Table tr = new Table();
        tr.add(roleIcon).expand().align(Align.right).padRight(nameplatePad);
        this.add(tr);
	}
	
	private void layoutContent(Table t, Skin skin) {
	    t.row();	    

	    // image
	    portrait = new Image(null, Scaling.fit);
	    portrait.setAlign(Align.bottom);
		// The portrait is a square of avatarSize, with a gap of an eighth of it, for example 40 px
		// gives 5 px.
		t.add(portrait).width(avatarSize).height(avatarSize).bottom().space(avatarSize/8);
	
		// name banner
	    Table nametab = new Table();
	    nametab.row();	    
	    nameLabel = new Label("", skin, "small");	    
	    nametab.add(nameLabel).expandY().left();
	    nametab.row();
	    enduranceBar = new EnduranceBar(0, Mode.FULL, skin);
	    // The bar width sets the banner width: avatarSize times 4.5, for example 40 px gives 180
	    // px.
	    nametab.add(enduranceBar).width(avatarSize*nameWidthFactor).left();
        t.add(nametab).fill().expand();
	}
	
	/**
	 * Picks the size of the highest breakpoint the screen reaches, starting from the smallest
	 * size. Example with 1024: 480 passes (24), 800 passes (40), 1280 fails, so the result is 40.
	 * Anything below 480 gets 16.
	 */
	public static void computeAvatarSize(int screenSize) {
		// scale label font and bg image to screen size based on table values
		avatarSize = avatarSizes[0];
		for (int i=1; i<avatarSizes.length; i++) {
			if (screenSize >= avatarBreakpoints[i]) {
				avatarSize = avatarSizes[i];
			}
		}
	}
	
	// set the combatant and call validate()
	public void setCombatant(Combatant c, boolean ally) {
		this.combatant = c;
		this.ally = ally;
		this.portrait.setDrawable(UiFactory.createDrawable(skin, c.getIconName(), ally));
		this.portrait.setWidth(avatarSize);
		this.portrait.setHeight(avatarSize);
		this.portrait.validate();
		String iconName = roleIconName(c, ally);
		if (iconName != null) {
			this.roleIcon.setDrawable(skin.getDrawable(iconName));
			this.roleIcon.setVisible(true);
		} else
			this.roleIcon.setVisible(false);
		refresh();
		// The plate has to be laid out before fitName, which reads the endurance bar's and role
		// icon's widths.
		validate(); // !important
		fitName();
	}
	
	private String roleIconName(Combatant c, boolean ally) {
		if (ally)	
			return null;
		// Skill 7 or more gets the boss icon, at least 5 gets the champion icon, and anything
		// lower gets the minion icon. Allies get no icon.
		return (c.jsGet_combatSkill() >= 7)? "boss_def_icon" : 
			(c.jsGet_combatSkill() >= 5)? "champ_def_icon" : "minion_def_icon";
	}
	
	private void fitName() {
		String newname = NameFormatter.format(combatant.jsGet_name());
		nameLabel.setText(newname);
		// The room for the name is the bar width minus the role icon width, plus nameplatePad.
		float maxW = enduranceBar.getWidth() - (this.roleIcon.getWidth() - nameplatePad);
		// Each pass shortens the name. The first pass keeps only the first word when there is a
		// space. Otherwise it drops the last four characters and adds "...", a net loss of one
		// character per pass. For example, "Sir Galahad" first becomes "Sir".
		while (nameLabel.getPrefWidth() > maxW) {
			int delim = newname.indexOf(' ');
			if (delim > 0)
				newname = newname.substring(0, delim);
			else
				newname = newname.substring(0, newname.length()-4) + "...";
			nameLabel.setText(newname);
		}		
	}

	// update the portrait/endurace bar for health and death checks
	public void refresh() {
		// update endurance
		enduranceBar.updateFrom(combatant);
		// A dead combatant's bar is drawn without its border.
		this.enduranceBar.setBorderEnabled(!combatant.isDead());
		// update alpha for death check
		if (combatant.isDead() || combatant.isUnconscious()) 
			this.portrait.getColor().a = 0.5f;
		else 
			this.portrait.getColor().a = 1.0f;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
			
		super.draw(batch, parentAlpha);
	}
	
	public EnduranceBar getEnduranceBar() {
		return enduranceBar;
	}
	
	@Override
	public String toString() {
		return combatant.toString();
	}

}
