/*
 * Starts each highlight on a new daemon thread under a lock. A running flasher is first cancelled
 * and polled every 100 ms for up to two seconds before the new one starts.
 */
package com.garsavio.android.overlay.action;

import com.garsavio.android.UiElement;

/**
 * This class provides methods to draw a flashing highlight for a certain UI element.
 */
public class HighlightManager {

	static HighlightFlasher current = null;
	static final Object lock = new Object();
	
	public static void highlight(UiElement elem, int duration){
		synchronized(lock){
			if(current != null && !current.isDone()){
				current.cancel();
				
				long time = System.currentTimeMillis();
				while(!current.isDone() && (System.currentTimeMillis() - time < 2000))
					try {Thread.sleep(100);} catch (InterruptedException e) {	}
			}
			current = new HighlightFlasher(elem, duration);
		
			Thread t = new Thread(current);
			t.setDaemon(true);
			t.start();
		}
	}
	
}
