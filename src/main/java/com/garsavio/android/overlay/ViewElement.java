package com.garsavio.android.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.ReflectUtil;
import com.garsavio.android.util.ViewClassUtil;
import com.garsavio.android.util.ViewTraversal;
import com.garsavio.android.hook.KeyListenerHook;
import com.garsavio.android.hook.TouchListenerHook;
import com.garsavio.android.overlay.action.HighlightManager;
import com.garsavio.android.overlay.action.ViewActions;
import com.garsavio.android.properties.PropertyAdapter;
import com.garsavio.android.properties.PropertyAdapters;
import com.garsavio.android.properties.ReflectionAdapter;
import com.garsavio.android.webscript.ElementGeometry;
import com.garsavio.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Basic element to wrap UI objects.
 * */


public class ViewElement extends CapabilityBase {

	
	/**
	 * The parent must be non-null. loadBasicCapabilities and boundsFromOffsets call parent.getView()
	 * without a check; only screenBounds tolerates a null parent.
	 */
	UiElement parent;
	View view;
	
	
	/**
	 * Initializes a new UI element.
	 * @param guiComponent The view, which is to be represented by this UI element.
	 * @param dataRoot The dataRoot of this UI element (parent).
	 */
	public ViewElement(View guiComponent, UiElement dataRoot){
		// Both fields must be set before loadBasicCapabilities runs, because it reads view and parent.
		this.parent = dataRoot;
		this.view = guiComponent;
		
		//fill the basic capabilities
		loadBasicCapabilities();
		
		TouchListenerHook.install(guiComponent);
		KeyListenerHook.install(guiComponent);
		
		super.register();
	}

	/**
	 * Compute the screen coordinates of a view.
	 * @param view the view to geolocate
	 * @param parent the parent container of the view
	 */
	protected static Bounds screenBounds(View view, UiElement parent) {
		// Converts the screen location into the parent's scrolled space. For example, x 300 with
		// the parent scrolled by 50 gives a left of 250.
		int[] location = new int[2]; 
		
		view.getLocationOnScreen(location);
		

		int scrollOffsetX = 0;
		int scrollOffsetY = 0;
		
		if (parent != null && parent.getView() instanceof ViewGroup) {
			scrollOffsetX = parent.getView().getScrollX(); 
			scrollOffsetY = parent.getView().getScrollY();
		}
	
		return new Bounds(
				location[0] - scrollOffsetX,
				location[1] - scrollOffsetY, 
				view.getWidth(), 
				view.getHeight());
	}
	
	
    /*
     * HITTEST 
     * see com.garsavio.android.UiElement
     */
    @Override
    public UiElement hitTest(float xPoint, float yPoint){
    	UiElement result = this;
    	// Uses the cached Left/Top offsets rather than live screen coordinates. Children receive
    	// points relative to this element's position.
    	Bounds bounds = boundsFromOffsets();
    	
		// A point outside this element, or a view that is not shown, yields null. Callers then
		// skip this branch.
		if (bounds.containsPoint(xPoint, yPoint) && view.isShown()) {
			ArrayList children = getChildren();
			
			//we need to add parent bounds offset
			if(TabWidget.class.isInstance(getView())){
				for (Iterator iterator2 = children.iterator(); iterator2.hasNext();) {
					UiElement ele = (UiElement) iterator2.next();
					if(((ViewElement)ele).boundsFromOffsets().containsPoint(xPoint - bounds.x, yPoint - bounds.y)){
						result = ele;
						break;
					}
				}
			}else{
				// Leaves and Spinners return this element, so a Spinner's inner views are never
				// hit.
				if (children.isEmpty() || Spinner.class.isInstance(getView()))
					{

					}
				else{
						ArrayList<UiElement> collector = new ArrayList<UiElement>();
								for (Iterator iterator = getChildren().iterator(); iterator
										.hasNext();) {
			
									UiElement ele = (UiElement) iterator.next();
			
									// The point is shifted into the child's space. For example,
									// (120, 80) inside an element at (100, 50) becomes (20, 30).
									UiElement childHit = ele.hitTest(xPoint - bounds.x, yPoint
											- bounds.y);
			
									if (childHit != null)
										collector.add(childHit);
			
								}
			
			
								// When several children contain the point, the one with the
								// smallest area is chosen.
								if (collector.size() > 0)
									result = frontmostOf(collector);
					}

			}
		}else
			result = null;
		return result;
    }

    /**
     * Gets the frontmost element from the list.
     * 
     * @param elements The source elements.
     * @return The frontmost element.
     */
    private UiElement frontmostOf(List elements){
    	// "Frontmost" means smallest on-screen area, not drawing order. On ties the earlier
    	// element is kept. The list must not be empty.
    	UiElement lastframMostElement = (UiElement) elements.get(0);
		
		for(Iterator iterator = elements.iterator(); iterator.hasNext();){
			UiElement ele = (UiElement) iterator.next();
			
			if(ele.getBounds().area() < lastframMostElement.getBounds().area()){
				lastframMostElement = ele;
			}
		}
			
		return lastframMostElement;
    }

    
    /**
     * Dispatch touch event against the view. 
     * @param location the touch event to dispatch
     */
	@Override
	public void dispatchEvent(MotionEvent location) {
		android.a.InputInjector.injectMotionEvent(location);
	}

	@Override
	public UiElement findChildAt(float xPoint, float yPoint) {
		// Unlike hitTest, this returns the first child that reports a hit, and a leaf returns null
		// instead of itself. Spinners, edit texts, lists and seek bars return themselves without
		// descending.
		UiElement result = this;
		Bounds bounds = boundsFromOffsets();

		if (bounds.containsPoint(xPoint, yPoint) && view.isShown()) {
			ArrayList children = getChildren();

			if (AbsSpinner.class.isInstance(getView())
					|| EditText.class.isInstance(getView())
					|| ListView.class.isInstance(getView())
					|| SeekBar.class.isInstance(getView())) 
			{

			} else if (!children.isEmpty()) {
				for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {

					UiElement ele = (UiElement) iterator.next();

					result = ele
							.findChildAt(xPoint - bounds.x, yPoint - bounds.y);

					if (result != null)
						return result;
				}
			} else
				result = null;
		} else
			result = null;

		return result;
	}

	
	@Override
	public void highlight(int i) {
		// The duration is in milliseconds. HighlightFlasher
		// raises it to at least 1000.
		HighlightManager.highlight(this, i);
	}

	/**
	 * Sets the value of the specified attribute on the wrapped view.
	 */
	@Override
	public void setProperty(String attr, Object obj) {
			
		//TextView
		if(getView() instanceof TextView){
			// Attribute names are matched case-insensitively, and unknown attributes are ignored.
			// The value must be a String for Text and a Double for Value, or the cast throws.
			if(attr.equalsIgnoreCase("Text")){
					ViewActions.setTextValue(getView(), (String)obj);
			}	
		}
		
		//SeekBar
		if(getView() instanceof SeekBar){
			if(attr.equalsIgnoreCase("Value")){
				ViewActions.setSeekBarProgress(getView(), (Double)obj);
			}	
		}

	}

	/**
	 * Fills the map of basic capabilities.
	 * Basic values are calculated on creation to get a fast response.
	 */
	@Override
	public void loadBasicCapabilities() {

		// Left/Top are stored as Integer offsets up to the parent's view. boundsFromOffsets
		// depends on both being present and of that type. "Visible" is only computed for views
		// that are VISIBLE.
		putAllCapabilities(PropertyAdapters.collectProperties(view));
		
		if(view.getVisibility() == View.VISIBLE)
			capabilities.put("Visible",intersectsVisibleArea());
		
		int[] parentOffsets = ViewTraversal.sumOffsetTo(view, parent.getView());
			
			capabilities.put("Left", parentOffsets[0]);
			capabilities.put("Top", parentOffsets[1]);

	}

	/**
	 * Loads the capabilities provided by the reflection adapter.
	 */
	@Override
	public void loadDynamicCapabilities() {
		// Failures are logged, and capabilities collected so far are kept.
		try {
			PropertyAdapter adapter = new ReflectionAdapter();
			capabilities.putAll(adapter.getProperties(view));
		} catch (Exception e) {
			DebugLog.logErrorWithException("Failed to load dynamic capabilities.", e);
		}
	}

	
	/**
	 * Searches the hierarchical tree for parents that are scrollable elements.
	 * @param element the searching start point.
	 */
	public UiElement findScrollableParent(UiElement element){
		
		UiElement result = null;

		// The search starts at the element's parent, so the element itself is never returned. It
		// ends with null at the top.
		element = element.getParentElement();
		
		while(element != null){
			if(element.getView() != null && ViewClassUtil.isScrollable(element.getView())){
				result = element;
				break;
			}
			
			element = element.getParentElement();
		}
			
		return result;
	}


	/*
	 GETBOUNDS 
	 * see back to UiElement
	 * */
	@Override
	public Bounds getBounds() {
		return screenBounds(view, parent);
	}


	/*
	 * GETVIEW 
	 * see back to UiElement
	 * */
	@Override
	public View getView() {
		return view;
	}


	/*
	 * Computes the bounds from the cached offsets and the parent's scroll position.
	 * */
	protected Bounds boundsFromOffsets() {
		
		int scrollOffsetX = 0;
		int scrollOffsetY = 0;
		
		if(parent.getView() instanceof ViewGroup){
			scrollOffsetX = parent.getView().getScrollX(); 
			scrollOffsetY = parent.getView().getScrollY();
		}
		
		return new Bounds(
				(Integer)capabilities.get("Left") - scrollOffsetX,
				(Integer)capabilities.get("Top") - scrollOffsetY,
				view.getWidth(),
				view.getHeight());
	}

	/**
	 * Returns the parent; null at the top ends every upward walk.
	 */
	@Override
	public UiElement getParentElement() {

		return parent;
	}

	/*
	 * GETCHILDREN 
	 * see back to UiElement
	 * */
	@Override
	public ArrayList getChildren() {
		
		// Builds new wrappers on each call. Every wrapper installs hooks and computes its
		// capabilities, so repeated calls are costly. ViewStubs are skipped, and non-groups yield
		// an empty list.
		ArrayList elements = new ArrayList();
		
		try {
			lock.lock();
			if(ViewGroup.class.isInstance(view)){
				ViewGroup vg= (ViewGroup) view;

				for(int i=0;i<vg.getChildCount();i++){
					View cv = vg.getChildAt(i);
					if(!(cv instanceof ViewStub)) //ignore ViewStubs
						elements.add(new ViewElement(cv, this));
				}

			}
		}
		catch(Exception e)
		{
			DebugLog.logException(e);
		}
		finally{
			lock.unlock();
		}

		return elements;
	}

    
    /**
     * Checks if this GUI item is visible.
     * @return "true" if this view is visible.
     */
	@Override
	public boolean isVisible(){
		// Order matters. The pager is switched first, then the view is scrolled inside its
		// container, and only then is intersection checked. Both steps may change the UI.
		scrollToPage();
		bringIntoView();
		return intersectsVisibleArea();
	}

	
	/*
	 * Checks whether the view intersects the bounds of its scrollable parent
	 * or of the root widget.
	 **/
	private boolean intersectsVisibleArea() {		
		// Visible means intersecting the nearest scrollable parent, or the root widget if there is
		// none. Any exception yields false.
		boolean result = false;

		try{
			Bounds viewBounds = this.getBounds();
			Bounds sysViewBounds = null;

			UiElement scrollParent = findScrollableParent(this);
			
			if(scrollParent != null){
				sysViewBounds = scrollParent.getBounds();
			}else
				sysViewBounds = AutomationHost.getRootWidget().getBounds();

			// check boundaries
			result =  (sysViewBounds == null || viewBounds.intersects(sysViewBounds));

		}
		catch(Exception e){
			DebugLog.logErrorWithException("isVisible failed", e);
		}

		return result;
	}

	/*
	 * This function provides a way to bring invisible elements into visible area
	 */
	private void bringIntoView(){
		
		UiElement scrollParent = findScrollableParent(this);

		boolean canScroll = (scrollParent != null);
		boolean visible = intersectsVisibleArea();
		
		// Scrolling only happens when a scrollable parent exists and the view does not yet
		// intersect it.
		if(canScroll && !visible){ //try scroll to element to get visible
			Bounds viewBounds = this.getBounds();
			int[] offsets = ElementGeometry.getOverlapOffsets(scrollParent.getBounds(),viewBounds,true);
			// The offsets are scroll distances relative to the current position, because the
			// scroll task uses scrollBy.
			scrollIntoView(scrollParent, new Bounds(offsets[0],offsets[1], 0, 0));
		}
		
	}
	
	private void scrollToPage(){

		try {
			// The ViewPager is located by class name and used only through reflection
			// (infoForChild, the position field and setCurrentItem).
			View child = view;
			ViewGroup pagerHost = (ViewGroup) ViewTraversal.getParentWithText(child, "android.support.v4.view.ViewPager");
			// A view nested in a page climbs to the page, the pager's direct child that infoForChild knows.
			while (pagerHost == null && child.getParent() instanceof View) {
				child = (View) child.getParent();
				pagerHost = (ViewGroup) ViewTraversal.getParentWithText(child, "android.support.v4.view.ViewPager");
			}
			
			if(pagerHost != null){
				Object itemInfo = ReflectUtil.invokeWithArg(pagerHost, pagerHost, "infoForChild", child, View.class);
				if(itemInfo == null){
					DebugLog.logError("ScrollToPage: Found ViewPager put could not get ItemInfo.");
				}else{
					int pageIndex;
					pageIndex = (Integer)ReflectUtil.getFieldValue(itemInfo, "position");

					// A page index of -1 is treated as unknown, and the pager is left unchanged.
					if(pageIndex == -1)
						DebugLog.logError("ScrollToPage: Found ItemInfo put could not get page index.");
					else{
							ReflectUtil.invokeMethod(pagerHost, pagerHost, "setCurrentItem", pageIndex, true);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.logErrorWithException("ScrollToPage: Unexpected Error.", e);
		}		
	}
	

	/**
	 * Generates an image preview of this element.
	 * @param format Format of the image.
	 * @param quality Quality of the image.
	 * @param includeChildren "true" to collect the image data on the view's thread, "false" to collect it on the calling thread.
	 * @return The binary image content of the generated preview.
	 */
	@Override
	public byte[] captureData(String format, int quality, boolean includeChildren) {
		// Returns null if capturing fails.
		byte[] result = null;
		try {		
			result = ViewActions.captureImage(this, format, quality, includeChildren);
			
		} catch (Exception e) {
			EventLogger.logException(e);
		}
		return result;
	}

	/*
	 * Invokes the requested method on the UI element.
	 * @param methodName The name of the method to call.
	 * @param param1 The first parameter.
	 * @param param2 The second parameter.
	 */
	@Override
	public void invokeMethod(String methodName, Object param1, Object param2) {
		// select item of adapter view
		if ((this.view instanceof AdapterView) && (methodName.equalsIgnoreCase("SelectItemAt"))) {
			// param1 is parsed from its string form, and a non-numeric value throws
			// NumberFormatException. Unknown method names are ignored.
			ViewActions.selectItemAt(this.view, Integer.parseInt(param1.toString()));	
		}

		// scroll list view
		if ((this.view instanceof ListView) && (methodName.equalsIgnoreCase("ScrollToIndex"))){
				int index = Integer.parseInt(param1.toString());	
				ViewActions.scrollListToIndex(this.view, index);
		}
	}

	/**
	 * Simulates a scroll action for this view.
	 * @param parentContainer the parent-container which could be scrolled.
	 * @param offsets the distances to scroll in pixels.		
	 */
	protected void scrollIntoView(UiElement parentContainer, Bounds offsets) {
		// The offsets are applied as relative scroll deltas.
		ViewActions.scrollViewTo(parentContainer.getView(),(int)offsets.x,(int)offsets.y);
	}
	
}
