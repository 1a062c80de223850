/*
 * Turns a touch down and up into a ClickEvent, short or long, for the event capture. onTouch
 * records the element, a copy of the event and the time for each side, and the up triggers
 * emitIfTapped. onEvent, registered with EventDispatcher in the constructor, can stand in for a
 * missing up within 800 ms by reusing the down side. After emitting, both elements are cleared, so
 * one gesture is reported once.
 */
package com.garsavio.android.watch;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.ViewClassUtil;
import com.garsavio.android.events.ClickEvent;
import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.net.DispatchScheduler;

public class TapDetector implements EventListener {
	/**
	 * These fields hold the down and up halves of a gesture; emitIfTapped needs both elements to
	 * be non-null.
	 */
	UiElement downElement = null;
    UiElement upElement = null;
    MotionEvent downEvent = null;
    MotionEvent upEvent = null;
    long downTime = 0;
    long upTime = 0;
    final Object lock = new Object();

    public TapDetector() {
    	EventDispatcher.addListener(this);
	}

    private void emitIfTapped() {
		synchronized(lock) {
        	// no Web view
	    	if(downElement != null && upElement != null
	    		&& (!WebViewRegistry.isEnabled() || (!(downElement.getView() instanceof WebView) && !(upElement.getView() instanceof WebView))) ) {
	    		
	    		// Scheduled dispatches are cancelled for every qualifying pair, even one that
	    		// turns out to be neither short nor long.
	    		DispatchScheduler.cancelAll();		
				// Short is checked first because every short tap also meets the long-tap limits. A
				// down at (100,100) at 0 ms and an up at (110,120) are about 22.4 px apart, under
				// 30; at 600 ms the tap is short, at 1200 long, and at 6000 neither, with the
				// elements kept.
				if(isShortTap()) {
					emit(downElement, downEvent, false);
				}
				else if(isLongTap()) {
					emit(downElement, downEvent, true);
				}
	    	}
    	}
	}

    /**
     * Clearing both elements stops a later onEvent or up from emitting the same gesture again.
     */
    private void emit(UiElement e, MotionEvent motionEvent, boolean isLongTap) {
    	AutomationHost.getEventCapture().addEvent(new ClickEvent(e, motionEvent, isLongTap));
		downElement = null;
		upElement = null;
    }

    private UiElement findElement(MotionEvent ev, View touchedView) {
    	UiElement result = null;
    	// A registered element for a known view type wins; otherwise the element tracker is asked
    	// for what lies at the raw screen point.
    	if(touchedView != null && ViewClassUtil.isKnownType(touchedView)) {
    		result = AutomationHost.getElementRegistry().findByView(touchedView);
			if(result != null) {
				return(result);
			}
    	}

    	return(AutomationHost.getElementTracker().findAt(ev.getRawX(), ev.getRawY()));
    }

	private boolean isShortTap() {
		float xDiff = Math.abs(downEvent.getRawX() - upEvent.getRawX());
        float yDiff = Math.abs(downEvent.getRawY() - upEvent.getRawY());
        double dist = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		
		return(dist < 30 && (upTime - downTime) < 800);
	}

    private boolean isLongTap() {
		float xDiff = Math.abs(downEvent.getRawX() - upEvent.getRawX());
        float yDiff = Math.abs(downEvent.getRawY() - upEvent.getRawY());
        double dist = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		
		return(dist < 30 && (upTime - downTime) < 5000);
	}
	
	public void onEvent(int action, Object target) {
		if(action == MotionEvent.ACTION_UP) {
			long delta = System.currentTimeMillis() - downTime;
			// Fires only when a down was recorded, no up is paired yet and fewer than 800 ms have
			// passed. The synthetic up has distance 0, so it is classed as a short tap when upTime
			// minus downTime is also under 800.
			if(downElement != null && upElement == null && delta < 800) {
				upElement = downElement;
				upEvent = downEvent;
				upTime = System.currentTimeMillis();
				emitIfTapped();
			}
		}
	}
	
	public void onTouch(MotionEvent ev, View view) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			downElement = findElement(ev, view);
			// MotionEvent.obtain makes a copy because the framework may reuse the event it passes
			// in.
			downEvent = MotionEvent.obtain(ev);
            downTime = System.currentTimeMillis();
        }
        if(ev.getAction() == MotionEvent.ACTION_UP) {
			upElement = findElement(ev, view);
			upEvent = MotionEvent.obtain(ev);
			upTime = System.currentTimeMillis();
			emitIfTapped();
		}
	}
}
