/*
 * Draws and removes a highlight overlay on alternate runs of the same instance. A run with
 * cancelled false adds a HighlightView to the outermost ancestor's view, in that container's
 * coordinates, and sets cancelled. The next run removes the overlay and clears the flag. cancel()
 * makes the next run remove it.
 */
package com.garsavio.android.overlay.action;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.util.DebugLog;
import com.garsavio.util.ViewPostTask;

class HighlightDrawer extends ViewPostTask{
	Drawable background = null;
	ViewGroup container = null;
	HighlightView overlay = null;
	boolean cancelled = false;
	UiElement target = null;
	
	public HighlightDrawer(UiElement target){
		this.target = target;
	}
	
	/**
	 * Recurses while the parent has a view, so the result is the highest ancestor that still has
	 * one.
	 */
	private UiElement findRootWithView(UiElement elem){
		if(elem.getParentElement() != null && elem.getParentElement().getView() != null)
			return findRootWithView(elem.getParentElement());
		return elem;
	}
	
	public void removeOverlay(){
		if(container != null && overlay != null)
			container.removeView(overlay);
		cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}
	
	
	@Override
	public void run(){

		try{
			if(!cancelled){
				
				cancelled = true;

				Bounds bounds = target.getBounds();
				
				
				UiElement root = findRootWithView(target);
				
				Bounds bounds2 = root.getBounds();
				
				// For example, a target at screen y 300 inside a root at y 100 is drawn at y 200
				// in the container.
				bounds.y = bounds.y - bounds2.y;
				bounds.x = bounds.x - bounds2.x;
				
				container = (ViewGroup) root.getView();
				
				
				overlay = new HighlightView(AutomationHost.getRootWidget().getActivity().getBaseContext());
				overlay.setBounds(bounds,bounds2);
				
				container.addView(overlay,container.getWidth(),container.getHeight());
				overlay.invalidate();				
			}else
				removeOverlay();
		}
		catch(Exception e){
			DebugLog.logException(e);
		}
		finally{
			this.finish();
		}
	}
	
}
