/*
 * A script-side option that holds display text and a lock id. It follows Rhino's defineClass
 * naming, where the jsGet_/jsSet_ pairs become the script properties text and lockId and
 * jsConstructor sets both.
 */
package com.pridevex.roadofkings.sim.script;

import org.mozilla.javascript.ScriptableObject;

public class LockedOption extends ScriptableObject {

	private static final long serialVersionUID = -5445698434923631414L;
	
	protected String _text;
	protected String _lockId;
	
	public LockedOption() {
		// The no-argument form gives placeholder text and no lock id.
		this("<Unset Option>", null);
	}
	
	public LockedOption(String text, String lockId) {
		super();
		
		this._text = text;
		this._lockId = lockId;
	}
	
	public String getClassName() {
		return "LockedOption";
	}
	
	/**
	 * The Option's text when displayed to the user.
	 */
	public String toString() {
		return _text;
	}
	
	public void jsConstructor(String text, String lockId) {
		this._text = text;
		this._lockId = lockId;
	}
	
	
	public String jsGet_text() {
		return _text;
	}
	
	public void jsSet_text(String text) {
		this._text = text;
	}
	
	public String jsGet_lockId() {
		return _lockId;
	}
	
	public void jsSet_lockId(String id) {
		this._lockId = id;
	}
}
