package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.pridevex.roadofkings.ui.ActorActionSequence;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.util.Promise;

// A visual effect read from XML, shown for a fixed duration and then removed.
public class VisualEffect {

	private String effectName;
	private String assetName; // from the skin
	private float duration;
	private float positionX;	// fractional coordinates 0-1
	private float positionY;	// fractional coordinates 0-1
	private float anchorX;		// anchor point
	private float anchorY;		// anchor point
	private boolean particle;	// set this flag if asset is a particle effect

	
	/**
	 * Every attribute except particle must be present, because the XmlReader lookups without
	 * defaults throw if it is missing. particle defaults to false.
	 */
	public VisualEffect(Element elt) {		
		this.effectName = elt.get("name");
		this.assetName = elt.get("asset");
		this.duration = elt.getFloat("duration");
		this.positionX = elt.getFloat("x");
		this.positionY = elt.getFloat("y");
		this.anchorX = elt.getFloat("anchorx");
		this.anchorY = elt.getFloat("anchory");
		this.particle = elt.getBoolean("particle", false);
	}
	
	public String getEffectName() {
		return effectName;
	}
	
	// add visual effects to the given group and return the resulting sequence action
	public Promise spawn(Skin skin, Group parentActor, boolean isRight) {
		Actor effectActor = UiFactory.createActor(skin, assetName, isRight, particle);
		// On the right side, position and anchor measure from the right edge. With parent 400,
		// effect 50, x 0.25 and anchor 0.5, left gives 75 and right gives 400*0.75 - 25 = 275.
		float x = (isRight? parentActor.getWidth() * (1 - positionX) - effectActor.getWidth() * (1 - anchorX) : parentActor.getWidth() * positionX - effectActor.getWidth() * anchorX);			
		// y is the same on both sides.
		effectActor.setPosition(x, parentActor.getHeight() * positionY - effectActor.getHeight() * anchorY);

		// The sequence is only a delay of duration seconds, and it is set to remove its actor when
		// it completes.
		ActorActionSequence seq = new ActorActionSequence(effectActor, Actions.delay(duration));
		seq.setRemoveOnComplete(true);
		seq.execute();
		parentActor.addActor(effectActor);
		return seq;
	}

}
