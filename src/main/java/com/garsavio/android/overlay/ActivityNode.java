/*
 * Represents one Activity in the element tree, and builds its child elements anew from the current
 * window roots on each getChildren call. Each shown root becomes a WindowNode, PopupElement or
 * DialogNode depending on what the root contains. The first shown root is marked active and pushed
 * onto ElementTracker. Hit testing, child lookup and image capture walk these children in
 * ViewSorter order. Touch events and toasts are posted to the first child's view so they run on
 * that view's UI thread. The constructor loads basic capabilities from the activity and then
 * registers the node with AutomationHost.
 */
package com.garsavio.android.overlay;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.android.util.ElementTracker;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.InstrumentationSettings;
import com.garsavio.android.util.OrientationNames;
import com.garsavio.android.util.ViewClassUtil;
import com.garsavio.android.util.ViewSorter;
import com.garsavio.android.overlay.action.ViewActions;
import com.garsavio.android.properties.ReflectionAdapter;
import com.garsavio.util.ArrayUtils;
import com.garsavio.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityNode extends CapabilityBase {
	
	Activity activity;
	
	public ActivityNode(Activity a){
		// Must be set before loadBasicCapabilities, which reads the activity for the package name
		// and the display size.
		activity = a;
		loadBasicCapabilities();
		super.register();
	}
	
	/**
	 * Depth-first search that checks parent and then each child in index order for the id
	 * android.R.id.content, going at most maxSearchDepth levels below parent. It returns the first
	 * match, or null. With a depth of 4, a content view five levels down is not found. An
	 * exception is logged, and the result found so far (normally null) is returned.
	 */
	private View findContentView(View parent, int maxSearchDepth) {
    	View result = null;
        try{
        	
        	if (parent.getId() == android.R.id.content)
        	{
        		result = parent;
        	}
        	else if (maxSearchDepth>0)
        	{
        		if (parent instanceof ViewGroup) {
                    final ViewGroup g = (ViewGroup) parent;
                    final int count = g.getChildCount();
                    for (int i = 0; i < count; i++) {
                        final View child = g.getChildAt(i);
                        
                        result = findContentView(child, maxSearchDepth - 1);
                        if (result!=null)
                        	break;
                    }
                }
        		
        	}
            
        } catch (Exception e) {
        	DebugLog.logException(e);
        } 
        return result;
    }
	
	/**
	 * The first element in the sorted order that reports a hit wins in hitTest and findChildAt, so
	 * this order decides which window takes priority.
	 */
	private List toViewList( List children ) {
        List viewChildren = ViewSorter.sortViews( children );
        return viewChildren;
    }
	
	/**
	 * True when the root's context is an Activity, no menu view lies on its chain of first
	 * children, and it is not a popup container. getChildren then builds a WindowNode for it.
	 */
	private boolean isActivityContent(View view)
    {
        View root = (view);
        return root.getContext() instanceof android.app.Activity && !containsActivityView(root) && !isRecognized(root);
    }
	
	
	/**
	 * Sorts the windows, copies the sorted list, and hands it with the three settings to
	 * ViewActions.renderImage.
	 */
	private byte[] encodeViews(List children, String format, int jpegQuality, boolean includeBasicCapabilities)
	{

		return ViewActions.renderImage(ArrayUtils.copyList( ViewSorter.sortViews(children) ), format, jpegQuality, includeBasicCapabilities);

	}
	
	/**
	 * Same bounded depth-first search as findContentView, but it looks for the first action bar
	 * view. getChildren gives the result to WindowNode as its overlay view.
	 */
	private View findMatchingView(View parent, int maxSearchDepth) {
    	View result = null;
        try{
        	
        	if (ViewClassUtil.isActionBar(parent))
        	{
        		result = parent;
        	}
        	else if (maxSearchDepth>0)
        	{
        		if (parent instanceof ViewGroup) {
                    final ViewGroup g = (ViewGroup) parent;
                    final int count = g.getChildCount();
                    for (int i = 0; i < count; i++) {
                        final View child = g.getChildAt(i);
                        
                        result = findMatchingView(child, maxSearchDepth - 1);
                        if (result!=null)
                        	break;
                    }
                }
        		
        	}
            
            
        } catch (Exception e) {
        	DebugLog.logException(e);
        } 
        return result;
    }
	
	private boolean isRecognized(View view) {
        View root = view;
        return ViewClassUtil.isPopupViewContainer(root);
    }
	
	/**
	 * Follows only first children. For root, then A, then B, where B is a menu view, the result is
	 * true. A menu view at child index 1 of any level is not reached.
	 */
	private boolean containsActivityView(View view) {
        View root = view;
        return ( ViewClassUtil.isMenuView(root) ? 
        		true 
        		: root instanceof ViewGroup && ((ViewGroup)root).getChildCount() > 0 ? 
        				containsActivityView(((ViewGroup)root).getChildAt(0)) : false);
    }
	
	@Override
	public UiElement hitTest(float x, float y) {
		// getChildren rebuilds the window elements and also pushes the first shown window onto
		// ElementTracker, so each hit test adds to the tracker.
		List childList = toViewList(getChildren());
        for (Iterator itChild = childList.iterator(); itChild.hasNext();) {
            UiElement childNode = (UiElement) itChild.next();
            UiElement target = childNode.hitTest(x, y);
            if (target != null)
                return target;
        }
        return null;
	}

	@Override
	public void invokeMethod(String methodName, Object arg1, Object arg2){
	}

	
	
	/**
	 * Posting the event to the first window's view makes TouchDispatchRunnable run on that view's
	 * thread. With no shown window, get(0) throws and the exception is logged.
	 */
	@Override
	public void dispatchEvent(MotionEvent event){
		try{
			TouchDispatchRunnable r = new TouchDispatchRunnable(this, event);
			UiElement root = (UiElement) getChildren().get(0);
			
			root.getView().post(r);
		}
		catch (Exception e) {
			EventLogger.logException(e);
		}
	}
	
	/**
	 * Posted the same way as dispatchEvent. With no shown window, nothing is shown and the error
	 * is logged.
	 */
	public void showToast(String toastText){
		try{
			UiElement root = (UiElement) getChildren().get(0);
			root.getView().post(new ToastRunnable(this,toastText));
			
		}
		catch (Exception e) {
			EventLogger.logException(e);
		}

	}

	/**
	 * Returns null when no window is shown. Exceptions from encoding are dropped silently and also
	 * give null.
	 */
	@Override
	public byte[] captureData(String includeChildTypeRecursive,
			int includeInformation, boolean isSkipInvisible) {
		byte[] result = null;
		try{
			List children = getChildren();
			if(children.size() > 0)
			{
				result = encodeViews(children, includeChildTypeRecursive, includeInformation, isSkipInvisible);
			}
			
		}
		catch (Exception e) {
	    }
		return result;

	}
	
	@Override
	public UiElement findChildAt(float intx, float inty)
	{
		// Same order and first-hit rule as hitTest, but each window is asked through findChildAt.
		List childList = toViewList(getChildren());
        for (Iterator itChild = childList.iterator(); itChild.hasNext();) {
        	UiElement child = (UiElement) itChild.next();
            UiElement target = child.findChildAt(intx, inty);
            if (target != null)
                return target;
        }
		return null;
	
	}

	@Override
	public void highlight(int value)
	{
		
	}

	@Override
	public void setProperty(String name, Object value)
	{
		
	}

	/**
	 * Reports the bounds of ElementTracker's current element, not of the activity itself; returns
	 * null when nothing is tracked.
	 */
	@Override
	public Bounds getBounds()
	{
		UiElement current = ElementTracker.getCurrent();
		return current != null ? current.getBounds() : null;
	}

	@Override
	public View getView()
	{
		return null;
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}
	
	public Activity getActivity(){
		return activity;
	}



	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getChildren() {
		View[] views = android.a.InputInjector.windowRoots();

		ArrayList _children = new ArrayList();
		// Only the first shown root is active and pushed. With roots [hidden A, shown B, shown C],
		// B is active and C is not.
		boolean hasActiveWin = true;
        
		
		for (int i = 0; i < views.length; i++) {
			if(views[i].isShown())
			{
				View contentView = views[i];
				
				// With tree simplification on, the content is the android.R.id.content view found
				// up to four levels down. When simplification is off, or no such view is found,
				// the root itself is the content.
				if(InstrumentationSettings.isTreeSimplificationEnabled())
				{
					contentView = findContentView(views[i],4);
				}
	            
				if (contentView==null)
					contentView = views[i];
				
				UiElement window = null;
				// Classification looks at the root itself, not at the chosen content view.
				if (isActivityContent(views[i])) 
	            {
					View matchingView = null;
					if(InstrumentationSettings.isTreeSimplificationEnabled())
					{
						// Stays null when simplification is off, so the window then has no overlay
						// child.
						matchingView = findMatchingView(views[i],4);
					}
					window = new WindowNode(views[i], contentView,matchingView, this, hasActiveWin);
	            }
				else if( isRecognized(views[i]) )
	            {
					window = new PopupElement(views[i], contentView, this, hasActiveWin);
	            }
	            else {
	                window = new DialogNode(views[i], contentView, this, hasActiveWin);
	            }
	            _children.add(window);
	            if (hasActiveWin) {
	            	ElementTracker.push(window);
	            }
	            hasActiveWin = false;
			}

        }
		
		return _children;
	}

	@Override
	public UiElement getParentElement()
	{
		return null;
	}
	
	public UiElement currentNode() {
		return ElementTracker.getCurrent();
	}

	@Override
	public void loadBasicCapabilities()
	{
		putCapability("Classname", "android.app.Activity");
		putCapability("Title", activity.getPackageName());
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Top and Left are fixed at 0 and the size comes from the default display, so the activity
		// is reported at the display origin with the full display size.
		int height = display.getHeight();
		int width = display.getWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		
		putCapability("Top", 0);
		putCapability("Left", 0);
		putCapability("Height", height);
		putCapability("Width", width);
		putCapability("DeviceOrientation", OrientationNames.getOrientationName(activity));
		
	}

	@Override
	public void loadDynamicCapabilities()
	{
		try{
			ReflectionAdapter reflectionAdapter = new ReflectionAdapter();
			// Reflected properties are merged over the basic ones, so one with the same key, such
			// as Title, replaces the basic value. A failure is logged and leaves the earlier
			// values in place.
			capabilities.putAll( reflectionAdapter.collectObjectProperties( activity ) );
		}
		catch (Exception e) {
			DebugLog.logErrorWithException("Failed to load dynamic capabilities.", e);
		}
	}

	

}
