/*
 * Walks up the Android view tree. It finds a View parent, checks whether the immediate parent's
 * class hierarchy contains a given class name, and sums layout offsets from a child up to an
 * ancestor.
 */
package com.garsavio.android.util;

import android.view.View;

public class ViewTraversal {
	protected static View getParentView(View view) {
		View result = null;
		try {
			// The top of a hierarchy has a ViewParent that is not a View; the failed cast is
			// swallowed and null returned, which ends upward walks.
			result = (View)view.getParent();
		}
		catch(Exception ex) {}
		return (result);
    }

	public static View getParentWithText(View child, String parentText) {
		View parent = getParentView(child);
		if(parent != null) {
			// parentText must be a fully qualified class name, matched against the parent and its
			// superclasses; only the direct parent is checked.
			if(ReflectUtil.getClassHierarchy(parent).contains(parentText)) {
				return(parent);
			}
		}
		return(null);
	}

	public static int[] sumOffsetTo(View child, View parent) {
		int[] offset = new int[] {0,0};
		// Adds the left and top of the child and of each ancestor below parent, but not of parent
		// itself. A child at left 10 inside a view at left 20 gives an x offset of 30; if parent
		// is never reached, the sum runs to the top.
		while(child != null && child != parent) {
			offset[0] += child.getLeft();
			offset[1] += child.getTop();
			child = getParentView(child);
		}
		return(offset);
	}
}
