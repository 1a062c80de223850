/*
 * Flashes a highlight from a background thread by posting one HighlightDrawer to the view
 * repeatCount*2 times, so it alternates drawing and removing. It sleeps between posts in ten
 * slices checked for cancel. At the end it cancels the drawer and posts it once more to clear the
 * overlay. done tells HighlightManager it has ended.
 */
package com.garsavio.android.overlay.action;

import com.garsavio.android.UiElement;
import com.garsavio.util.DebugLog;
import com.garsavio.util.ViewPostTask;

class HighlightFlasher implements Runnable{
	
	volatile boolean done = false;
	volatile boolean cancelled = false;
	int repeatCount = 1;

	int durationMs = 0;

	UiElement target = null;
	
	
	public HighlightFlasher(UiElement elem, int duration) {
		
		this.durationMs = Math.max(duration, 1000);
		this.target = elem;		
	}
	
	public boolean isDone(){
		return this.done;
	}
	
	public void cancel(){cancelled = true;}

	@Override
	public void run() {
		try{
			done = false;
			
			HighlightDrawer invalidate = new HighlightDrawer(target);
			
			for(int i= 0; i < repeatCount*2; ++i){
				
				ViewPostTask.post(target.getView(), invalidate);
				
				// With 1000 ms and repeatCount 1, each post gets 500 ms, slept as ten 50 ms
				// slices.
				int totalSleep = (durationMs/(repeatCount*2));
				int timeSplitter = totalSleep/10;
				
				for(int k=0; k < 10; ++k){
					Thread.sleep(timeSplitter);

					if(cancelled)
						break;
				}
			}
			
			invalidate.cancel();
			
			ViewPostTask.post(target.getView(), invalidate);			
		}
		catch(Exception e){
			DebugLog.logException(e);
		}finally{
			done = true;
		}
	}

}
