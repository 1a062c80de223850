/*
 * Element for one window root. It knows the view that holds the window's content and an optional
 * overlay view. At construction it walks up from the content view toward the root and adds each
 * ancestor's left and top into offsetX and offsetY. getChildren shifts every child's Left and Top
 * by those sums. Children are built anew on each call, under the lock shared by all nodes.
 */
package com.garsavio.android.overlay;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.util.DebugLog;

import java.util.ArrayList;
import java.util.Properties;

public class WindowNode extends ViewElement implements UiElement {

	private View contentView;
	private View rootView;
	private boolean active;
	/**
	 * Both start at 0 and are only ever added to, so each walkParents call adds on top of the sums
	 * left by earlier walks.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	private View overlayView;
	

	public WindowNode(View view, View contentView, View overlayView, UiElement parent, boolean active) {
		super(view, parent);
		initialize(view, contentView, overlayView, active);
	}

	public WindowNode(View view, View contentView, UiElement parent, boolean active) {
		super(view, parent);
		initialize(view, contentView, null, active);
	}

	private void initialize(View view, View contentView, View overlayView, boolean active) {
		this.contentView = contentView;
		this.overlayView = overlayView;
		this.rootView = view;

		this.active = active;

		loadBasicCapabilities();
	}

	/**
	 * Shifts the child's own position by the window's offsets. For example, Left 10 with offsetX
	 * 24 becomes 34. The capabilities must hold Integer values under Left and Top; otherwise the
	 * cast throws, and getChildren logs the exception.
	 */
	private UiElement createOffsetChild(View view, UiElement parent) {
		ViewElement childNode = new ViewElement(view, parent);
		Properties cap = childNode.getCapabilities();
		cap.put("Left", ((Integer) cap.get("Left")).intValue() + offsetX);
		cap.put("Top", ((Integer) cap.get("Top")).intValue() + offsetY);

		return (UiElement) childNode;
	}

	/**
	 * Adds up the offsets of the content view's ancestors below the root. For root R, then frame
	 * F, then content C, only F's left and top are added: the walk steps from C to F, adds F, then
	 * reaches R and stops. When C sits directly under R, R's own offsets are added. When C is the
	 * root, nothing is added.
	 */
	protected void walkParents(View root, View parent, View pthis) {
		if (root != parent) {
			if (parent == pthis)
				parent = getParentView(pthis);

			accumulateOffset(parent);
			View p = getParentView(parent);
			if (p != null)
				walkParents(root, p, pthis);
		}
	}

	protected void addFormInfo(View view, View pview, boolean active) {
		putCapability("FormType", "Window");
		putCapability("Active", active);

		if (parent instanceof ActivityNode) {
			Activity activityParent = ((ActivityNode) parent).getActivity();
			
			activityParent.getCallingActivity();
				
			// TabActivity instances get that literal title. Any other activity gets its simple
			// class name, for example "MainActivity".
			if (activityParent instanceof TabActivity)
				putCapability("Title", "TabActivity");
			else
				putCapability("Title", (activityParent.getClass().getSimpleName()));
		} else {
			putCapability("Title", "(none)");
		}

		walkParents(view, pview, pview);
	}

	protected void accumulateOffset(View parent) {
		offsetY += parent.getTop();
		offsetX += parent.getLeft();
	}

	protected View getParentView(View parent) {
		View result = null;
		try{
			// A parent that is not a View makes this cast throw. The catch returns null, which
			// ends the walk.
			result = (View) parent.getParent();
		}
		catch (Exception e) {
        }
		
		return result;
	}
	
	@Override
	public void loadBasicCapabilities() {
		super.loadBasicCapabilities();
		// addFormInfo runs here, so subclass overrides such as DialogNode's run during
		// construction.
		addFormInfo(rootView, contentView, active);
	}
	
	@Override
	protected Bounds boundsFromOffsets() {
		return getBounds();
	}


	@Override
	public ArrayList getChildren() {
		ArrayList children = new ArrayList();
		try {
			lock.lock();
			// When the content view differs from the window's own view, it becomes the single
			// child. When they are the same, the content view's direct children are listed one by
			// one.
			if (contentView != getView())
				children.add(createOffsetChild(contentView, (UiElement) this));
			else if (contentView instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) contentView;
				for (int i = 0; i < g.getChildCount(); i++) {
					children.add(createOffsetChild(g.getChildAt(i),
							(UiElement) this));
				}
			}
			
				// The overlay, such as an action bar, is added last, after the content children.
				if (overlayView!=null)
					children.add(createOffsetChild(overlayView, (UiElement) this));
			

		} catch (Exception e) {
			DebugLog.logException(e);
		} finally {
			lock.unlock();
		}
		return children;
	}

}
