/*
 * A button labelled by a data object's toString. If the skin has a drawable with that name, it
 * shows the drawable as an image. Otherwise it shows a centred label with that text. Which child
 * it holds is fixed in the constructor. setData later swaps only that child's text or drawable.
 * Before normal drawing, draw picks a text button font colour from the button state each frame and
 * writes it into the label's style.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;

public class ROKButton extends Button {

    /**
     * Any non-null object; its toString is used as the button's name and text, so null throws
     * NullPointerException.
     */
    private Object _data;
    private final Image _image;
    private final Label _label;
    private Skin _skin;
    private ROKButtonStyle _style;
    
    public ROKButton (Object data, Skin skin) {
            // Uses the skin's default ROKButtonStyle.
            this(data, skin, skin.get(ROKButtonStyle.class));
    }

    public ROKButton (Object data, Skin skin, String styleName) {
            this(data, skin, skin.get(styleName, ROKButtonStyle.class));
    }

    public ROKButton (Object data, Skin skin, ROKButtonStyle style) {
            // Button's constructor calls setStyle. That runs the override before _label is
            // assigned, so its label branch is skipped at that point.
            super(style);
            _skin = skin;
            _style = style;
            setSkin(skin);
            
            _data = data;
            String name = data.toString();
            setName(name);

            // use a drawable of the same name if the skin has one, else show the text
            Drawable image = null;
            // Skin.getDrawable throws GdxRuntimeException when the skin has no resource of that
            // name. Catching it leaves image null, so the text path is taken.
            try {
        		image = _skin.getDrawable(name);
            }
            catch (GdxRuntimeException e) { 
            }
            if (image == null) {
            	_image = null;
            	// The label gets its own new LabelStyle, so later font and colour changes from
            	// setStyle and draw affect this label only.
            	_label = new Label(name, new Label.LabelStyle(_style.font, _style.fontColor));
            	_label.setAlignment(Align.center);
            	add(_label);
            }
            else {
            	_label = null;
            	_image = new Image(image);
            	_image.setScaling(Scaling.fit);
            	add(_image);
            }
                    
            // The size is set after the child is added, so the preferred size includes the label
            // or image.
            setWidth(getPrefWidth());
            setHeight(getPrefHeight());
    }

    public Object getData () {
            return _data;
    }

    public void setData (Object data) {
            _data = data;
            String name = _data.toString();
            // Exactly one of _label and _image is non-null. For an image button, a name missing
            // from the skin throws GdxRuntimeException here because nothing catches it.
            if (_label != null) 
            	_label.setText(name);
            else if (_image != null) 
            	_image.setDrawable(_skin.getDrawable(name));
    }

	@Override
	public void setStyle (ButtonStyle style) {
		if (!(style instanceof ROKButtonStyle)) 
			throw new IllegalArgumentException("style must be a ROKButtonStyle.");
		super.setStyle(style);
		_style = (ROKButtonStyle)style;
		if (_label != null) {
			ROKButtonStyle tbs = (ROKButtonStyle)style;
			// The label's own style object is changed in place and then set again, so the label
			// picks up the new font.
			Label.LabelStyle ls = _label.getStyle();
			ls.font = tbs.font;
            ls.fontColor = tbs.fontColor;
            _label.setStyle(ls);
		}
	}
	
	@Override
	public ROKButtonStyle getStyle () {
		return _style;
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		if (_label != null) {
	        Color fontColor;
	        // Priority runs disabled, pressed, checked (or checked-over while hovered), over, then
	        // normal. Each colour counts only if the style sets it. For example, a checked,
	        // hovered button with checkedOverFontColor set uses that colour.
	        if (isDisabled() && _style.disabledFontColor != null)
	                fontColor = _style.disabledFontColor;
	        else if (isPressed() && _style.downFontColor != null)
	                fontColor = _style.downFontColor;
	        else if (isChecked() && _style.checkedFontColor != null)
	        {
	        		if (isOver() && _style.checkedOverFontColor != null)
	                        fontColor = _style.checkedOverFontColor;
	                else
	                        fontColor = _style.checkedFontColor;
	        }
	        else if (isOver() && _style.overFontColor != null)
	                fontColor = _style.overFontColor;
	        else
	                fontColor = _style.fontColor;
	        // When every candidate is null, the label keeps its last colour.
	        if (fontColor != null) 
	                _label.getStyle().fontColor = fontColor;
	    }
		super.draw(batch, parentAlpha);
	}
	
    public Image getImage () {
            return _image;
    }
    
    public Label getLabel () {
        return _label;
    }
    
    
    /** The style for a {@link ROKButton}. */
    static public class ROKButtonStyle extends TextButton.TextButtonStyle {

            public ROKButtonStyle () {
            }

            public ROKButtonStyle (Drawable up, Drawable down, Drawable checked, BitmapFont font) {
                    super(up, down, checked, font);
            }

            public ROKButtonStyle (ROKButtonStyle style) {
                    super(style);
            }
    }
}
