/*
 * Adds _isHunter, _leaveWhenStarving and _onRemoveScript to Combatant. writeXml and readXml handle
 * Combatant's fields first and then these three elements, so in the saved element the base fields
 * come ahead of them. Each of the three has a jsGet_ and jsSet_ pair, so scripts can both read and
 * assign it.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.IOException;

/**
 * A party member, the player included. Scripts see it as "PlayerCharacter", whose prototype
 * chains to Combatant's.
 */
public class PlayerCharacter extends Combatant {
	private static final long serialVersionUID = 1856314290675873302L;

	protected boolean _isHunter = false;
	protected boolean _leaveWhenStarving = false;
	/**
	 * Null means no script, and it is then left out of the saved XML.
	 */
	protected String _onRemoveScript = null;

	public PlayerCharacter() {
		super();
	}

	@Override
	public String getClassName() {
		return "PlayerCharacter";
	}

	@Override
	public XmlWriter writeXml(XmlWriter writer) throws IOException {
		// The base fields are written first, into the same element as the three below.
		super.writeXml(writer);
		writer.element("isHunter").text(_isHunter).pop();
		writer.element("leaveWhenStarving").text(_leaveWhenStarving).pop();
		if (_onRemoveScript != null) {
			writer.element("onRemoveScript").text(_onRemoveScript).pop();
		}
		return writer;
	}

	@Override
	public void readXml(XmlReader.Element element) {
		super.readXml(element);
		// These two are read with no default and must be present, while a missing onRemoveScript
		// becomes null.
		_isHunter = element.getBoolean("isHunter");
		_leaveWhenStarving = element.getBoolean("leaveWhenStarving");
		_onRemoveScript = element.get("onRemoveScript", null);
	}

	/***************
	 ** JavaScript Properties
	 **************/

	/**
	 * Rhino looks only at a class's own methods, so the script constructor is declared again here.
	 */
	@Override
	public void jsConstructor(String name, int combatSkill, int maxEndurance, int minDamage, int maxDamage, String wealth) {
		super.jsConstructor(name, combatSkill, maxEndurance, minDamage, maxDamage, wealth);
	}

	public boolean jsGet_isHunter() {
		return _isHunter;
	}

	public void jsSet_isHunter(boolean isHunter) {
		_isHunter = isHunter;
	}

	public boolean jsGet_leaveWhenStarving() {
		return _leaveWhenStarving;
	}

	public void jsSet_leaveWhenStarving(boolean leaveWhenStarving) {
		_leaveWhenStarving = leaveWhenStarving;
	}

	public String jsGet_onRemoveScript() {
		return _onRemoveScript;
	}

	public void jsSet_onRemoveScript(String onRemoveScript) {
		_onRemoveScript = onRemoveScript;
	}
}
