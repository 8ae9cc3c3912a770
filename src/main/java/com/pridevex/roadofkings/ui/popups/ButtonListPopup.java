/*
 * Popup with an optional centred message and icon above one button per option object. The
 * constructor prepares the label and icon. fillContent then caps the message at 80% of the popup
 * width and lays out the buttons. They share one row when a label is present and they fit, and
 * take one row each otherwise. Every button reports through ButtonClickListener.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.UiFactory;

public class ButtonListPopup extends BasePopup {
	private Label label;
	private Object[] options;
	private Image icon;
	
	public ButtonListPopup(AtlasSkin uiContext, String labelText, Object[] options, String iconName) {
		super(uiContext);
		this.options = options;
		// A null or empty text leaves label null, and fillContent then skips it.
		if (labelText != null && !"".equals(labelText)) {
			label = new Label(labelText, uiContext);
			label.setAlignment(Align.center);
			label.setColor(textColor);
		}
		if (iconName != null) {
			icon = new Image(UiFactory.createDrawable(uiContext, iconName, true));
		}
	}

	@Override
	public void fillContent(Table content) {
		float maxContentWidth = getWidth() * .8f;
		float contentWidth = 0;
		if (label != null) {
			label.setWrap(false);
			label.layout();
			// Example: a popup 500 wide gives a 400 cap, so a label 650 wide wraps at 400 while
			// one 200 wide keeps 200.
			contentWidth = (float)Math.min((int)maxContentWidth, label.getPrefWidth());
			label.setWrap(true);
			label.setWidth(contentWidth);
			label.layout();
		}
		if (icon == null) {
			if (label != null) {
				content.add(label).minWidth((int)contentWidth).expand();
			}
		} else {
			Table row = new Table();
			row.add(icon).padRight(5f).align(Align.left);
			if (label != null) {
				row.add(label).minWidth((int)contentWidth).expand();
				content.add(row).minWidth((int)contentWidth + icon.getWidth() + 5f).expand();
			} else {
				content.add(row).align(Align.left);
			}
		}
		float rowWidth = 0;
		float maxButtonWidth = 0;
		int hPad = 0;
		Array<ROKButton> buttons = new Array<ROKButton>();
		for (Object option : options) {
			ROKButton button = UiFactory.createButton(option, uiContext, new ButtonClickListener(this), "small");
			if (hPad == 0) {
				// The gap between buttons is half the first button's preferred height, truncated
				// to an int; for example, 40 gives 20.
				hPad = (int)button.getPrefHeight()/2;
			}
			rowWidth += button.getPrefWidth() + hPad;
			maxButtonWidth = Math.max(button.getPrefWidth(), maxButtonWidth);
			buttons.add(button);
		}
		// Removes the gap after the last button: widths of 80, 100 and 60 with a gap of 20 total
		// 280.
		rowWidth -= hPad;
		Table row = null;
		for (ROKButton button : buttons) {
			// Without a label, or when the total exceeds the cap, each button gets its own row;
			// otherwise all buttons share a single row.
			if (row == null || label == null || rowWidth > maxContentWidth) {
				row = new Table(uiContext);
				content.row();
				content.add(row).spaceBottom(hPad / 2).spaceTop(hPad / 2);
			}
			Cell<ROKButton> cell = row.add(button).space(hPad);
			if (rowWidth > maxContentWidth) {
				// Stacked buttons all take the widest button's width, so the column lines up.
				cell.minWidth((int)maxButtonWidth);
			}
		}
	}
}
