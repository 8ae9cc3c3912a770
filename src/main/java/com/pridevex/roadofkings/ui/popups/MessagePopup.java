/*
 * Popup with a centred message, an optional icon to its left and an optional yellow detail line
 * above it, hiding itself after a given delay. The constructors only build the labels and icon.
 * fillContent caps the message at 80% of the popup width, less the icon and its gap, and wraps the
 * message only when it is wider.
 */
package com.pridevex.roadofkings.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.UiFactory;

public class MessagePopup extends BasePopup {
	private Label label;
	private Label detailLabel;
	private Image icon;
	
	protected static final Color highlightColor = Color.YELLOW;

	public MessagePopup(AtlasSkin uiContext, String labelText, float autoHideDelay) {
		this(uiContext, labelText, autoHideDelay, null);
	}
	
	public MessagePopup(AtlasSkin uiContext, String labelText, float autoHideDelay, String iconName) {
		super(uiContext, autoHideDelay, true);
		this.label = new Label(labelText, uiContext);
		label.setAlignment(Align.center);
		label.setColor(textColor);
		if (iconName != null) {
			icon = new Image(UiFactory.createDrawable(uiContext, iconName, true));
		}
	}
	
	public MessagePopup(AtlasSkin uiContext, String labelText, String detailText, float autoHideDelay) {
		// This overload always passes a null icon name, so no icon is shown.
		this(uiContext, labelText, autoHideDelay, null);
		detailLabel = new Label(detailText, uiContext);
		detailLabel.setColor(highlightColor);
	}
	
	public MessagePopup(AtlasSkin uiContext, String labelText, String detailText, float autoHideDelay, String iconName) {
		this(uiContext, labelText, autoHideDelay, iconName);
		detailLabel = new Label(detailText, uiContext);
		detailLabel.setColor(highlightColor);
	}

	@Override
	public void fillContent(Table content) {
		if (detailLabel != null) {
			float width = detailLabel.getPrefWidth();
			detailLabel.setWidth(width);
			// The detail line keeps its natural width and sits in its own row above the message.
			content.add(detailLabel).prefWidth((int)width).center().fillY().expand();
			content.row();
		}
		label.setWrap(false);
		label.layout();
		float maxContentWidth = getWidth() * .8f;
		if (icon != null) maxContentWidth -= icon.getWidth() + 5f;
		float contentWidth = label.getPrefWidth();
		if (contentWidth > maxContentWidth) {
			// Example: a popup 600 wide with an icon 32 wide gives 480 minus 37, which is 443, so
			// a message 520 wide wraps at 443.
			contentWidth = maxContentWidth;
			if (icon != null) {
				// Left alignment keeps wrapped lines beside an icon flush with it.
				label.setAlignment(Align.left);
			}
			label.setWrap(true);
			label.setWidth(contentWidth);
			label.layout();
		}
		if (icon == null) {
			content.add(label).minWidth((int)contentWidth).expand();
		} else {
			Table row = new Table();
			row.add(icon).padRight(5f);
			row.add(label).minWidth((int)contentWidth).expand();
			// The row must fit the label plus the icon and its 5-pixel gap.
			content.add(row).minWidth((int)contentWidth + icon.getWidth() + 5f).expand();
		}
		addPressHint(content);
	}
}
