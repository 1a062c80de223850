/*
 * Window element for dialog roots. It keeps WindowNode's children and offset walking, but reports
 * FormType "Dialog", takes its title from the first dialog title view in the tree, and writes its
 * position and size from its bounds.
 */
package com.garsavio.android.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.android.util.ViewClassUtil;

public class DialogNode extends WindowNode implements UiElement {

	public DialogNode(View view,
			View contentView, UiElement parent, boolean active) {
		super(view, contentView,parent, active);
	}
	
	/**
	 * Depth-first, with children in index order. Returns the text of the first dialog title found,
	 * or null when there is none.
	 */
	protected final String findText(View view) {
		if (ViewClassUtil.isDialogTitle(view)) {
			return ((TextView) view).getText().toString();
		} else if (ViewGroup.class.isInstance(view)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = findText(((ViewGroup) view).getChildAt(i));
				if (text != null)
					return text;
			}
		}
		return null;
	}

	/**
	 * Runs from WindowNode.loadBasicCapabilities during construction, after initialize has stored
	 * the content view and the active flag.
	 */
	@Override
	protected void addFormInfo(View view,
			View pview, boolean active) {
		putCapability("FormType", "Dialog");
		putCapability("Active", active);
		
		// Searches from the element's own view field, not from the view parameter. "(none)" is
		// stored when no title is found.
		String title = findText(this.view);
		if (title != null)
			putCapability("Title", title);
		else
			putCapability("Title", "(none)");
		
		// The int casts drop fractions, so an x of 12.7 becomes a Left of 12.
		Bounds b = boundsFromOffsets();
		
		putCapability("Top", (int) b.y);
		putCapability("Left", (int) b.x);
		putCapability("Height", (int)b.height);
		putCapability("Width", (int)b.width);

		// Sums the offsets of the content view's ancestors, which getChildren later adds to each
		// child's position.
		walkParents(view, pview, pview);
	}

}
