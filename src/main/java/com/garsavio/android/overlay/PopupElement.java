/*
 * Describes a popup window node by recording form capabilities: a fixed "Popup" form type and
 * title, the active flag and the node's screen bounds. It then walks the parents starting from the
 * supplied parent view.
 */
package com.garsavio.android.overlay;

import android.view.View;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;

/**
 * Represents an element with popup type.
 */
public class PopupElement extends WindowNode implements UiElement {

	public PopupElement(View rootWidget, View parent, UiElement ancestor, boolean active) {
		super(rootWidget, parent, ancestor,active);
	}
	
	@Override
	protected void addFormInfo(View root, View parent, boolean active) {
		
		putCapability("FormType", "Popup");
		putCapability("Title", "Popup");
		putCapability("Active", active);
		Bounds bounds = getBounds();
		// The bounds are floats and the casts truncate, so a top of 10.7 is stored as 10.
		putCapability("Top", (int)bounds.y);
		putCapability("Left", (int)bounds.x);
		putCapability("Height", (int)bounds.height);
		putCapability("Width", (int)bounds.width);
		
		walkParents(root, parent, parent);
	}
}
