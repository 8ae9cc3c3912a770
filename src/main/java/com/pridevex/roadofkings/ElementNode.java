/*
 * Lightweight XML element that holds a name, its text and string attributes. fromXml copies it
 * from a libGDX XmlReader.Element and writeTo writes it back out. Only the element's own text and
 * attributes are copied; its children are not.
 */
package com.pridevex.roadofkings;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.IOException;

public class ElementNode
{
	public String name;
	public String text;
	public ObjectMap attributes = new ObjectMap();

	public ElementNode(String name, String text) {
		this.name = name;
		this.text = text;
	}
	
	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}
	
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	public String getAttribute(String key) {
		// A missing key yields an empty string rather than null, so use hasAttribute to tell an
		// absent attribute from an empty one.
		return (String)attributes.get(key, "");
	}
	
	@Override
	public String toString() {
		return attributes.size > 0 ?
				String.format("%s: %s (%s)", name, text, attributes) :
				String.format("%s: %s", name, text);
	}

	public XmlWriter writeTo(XmlWriter writer) throws IOException {
		// writeTo returns the writer for the opened element and leaves it open; the caller must
		// close it with pop().
		final XmlWriter result = writer.element(name);
		// Attributes go first: XmlWriter refuses an attribute after text.
		for (Entry e : (Iterable<Entry>)attributes.entries()) {
			result.attribute((String)e.key, e.value);
		}
		// Null text writes no text node, which leaves an empty element.
		if (text != null) result.text(text);
		return result;
	}

	@SuppressWarnings("unchecked")
	public static ElementNode fromXml(XmlReader.Element parent) {
		ElementNode child = new ElementNode(parent.getName(), parent.getText());
		ObjectMap attributes = parent.getAttributes();
		// getAttributes returns null when the element has no attributes.
		if (attributes != null) {
			for (Entry e : (Iterable<Entry>)attributes.entries()) {
				child.setAttribute((String)e.key, (String)e.value);
			}
		}
		return child;
	}
}
