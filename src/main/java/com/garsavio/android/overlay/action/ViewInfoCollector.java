/*
 * Captures the listed elements as images, either run directly or posted to the view's thread by
 * ViewActions. run stores the non-null captures from ImageUtil in list order and always calls
 * finish. An exception leaves the result null, and getResult also returns null before run has
 * completed.
 */
package com.garsavio.android.overlay.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.ElementCapture;
import com.garsavio.android.util.ImageUtil;
import com.garsavio.util.DebugLog;
import com.garsavio.util.ViewPostTask;

class ViewInfoCollector extends ViewPostTask {

	int index;
	String label;
	ArrayList result = null;
	
	List sourceViews = null;
	
	
	public ViewInfoCollector(List str, String format, int quality){
		this.sourceViews = str;
		this.index = quality;
		this.label = format;
	}

	private ArrayList collect(){
		ArrayList list = new ArrayList();
		for (Iterator iterator = sourceViews.iterator(); iterator.hasNext();) {
			UiElement element = (UiElement) iterator.next();

			ElementCapture elementCapture = ImageUtil.captureElement(element);
			
			if(elementCapture != null)
				list.add(elementCapture);
		}
		return list;		
	}
	
	public ArrayList getResult(){
		return this.result;
	}
	

	@Override
	public void run() {
		try{
			result = collect();
		}
		catch(Exception e){
			DebugLog.logException(e);
			result = null;
		}
		finally{
			finish();
		}
	}

}
