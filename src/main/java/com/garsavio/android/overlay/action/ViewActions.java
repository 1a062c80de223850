package com.garsavio.android.overlay.action;

import android.graphics.Bitmap;
import android.view.View;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.ImageUtil;
import com.garsavio.util.ArrayUtils;
import com.garsavio.util.DebugLog;
import com.garsavio.util.ViewPostTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
* Container class for actions to manipulate UI elements.
*/
public class ViewActions {

	/**
	* Creates an instance of the adapter selection handler.
	* @param target The adapter view to modify.
	* @param data The index to select.
	* @return The handler instance to select the item.
	*/
	public static ViewPostTask createAdapterTask(View target, int data) {
			return new AdapterSelectTask(target, data);
	}

	/**
	* Creates an instance of the scroll action handler.
	* @param target The scroll container.
	* @param x The horizontal offset to scroll by.
	* @param y The vertical offset to scroll by.
	* @return The handler instance to scroll the container.
	*/
	public static ViewPostTask createScrollTask(View target, int x, int y) {
			// The task is created with smooth true, which ScrollTask maps to scrollBy, so x and y
			// are relative distances.
			return new ScrollTask(target, x, y, true);
	}


	/**
	* Creates an instance of the SeekBar change handler.
	* @param target The progress bar to modify.
	* @param data The progress value.
	* @return The handler instance to set the progress bar.
	*/
	public static ViewPostTask createSeekBarTask(View target, Double data) {
			return new SeekBarTask(target, data);
	}

	/**
	* Creates an instance of the text editor handler.
	* @param target The TextView to modify the text.
	* @param data The text value.
	* @return The handler instance to set the text value.
	*/
	public static ViewPostTask createTextTask(View target, String data) {
			return new TextTask(target, data);
	}

	/**
	 * Generates a preview image of the supplied element.
	 * @param includeChildWindows "true" to collect the image data on the view's thread, "false" to collect it on the calling thread.
	 * @param elem The UI element to generate the image from.
	 * @return The encoded image bytes.
	 */
	public static byte[] captureImage(UiElement elem, String format, int quality, boolean includeChildWindows) {    
		List sources = ArrayUtils.toList(elem);
		byte[] result = renderImage(sources, format, quality, includeChildWindows);
		return result;
	}

	/**
	 * Renders the supplied views as image.
	 * @param sourceViews the list of ViewElements.
	 * @param format the format description.
	 * @param quality the image quality setting.
	 * @param includeChildWindows "true" to collect the image data on the view's thread, "false" to collect it on the calling thread.
	 * @return rendered Image as array of bytes
	 */
	public synchronized static byte[] renderImage (List sourceViews, String format, int quality, boolean includeChildWindows){
		// Synchronized, so only one render runs at a time across all callers. Returns null if
		// nothing was merged or encoding fails.
		byte[] result = null;
		try {
			// generate preview
			ArrayList captures = collectViewInfo(sourceViews, format, quality, includeChildWindows);
			Bitmap full = null;
			full = ImageUtil.mergeImages(captures);
			// recycle preview images
			ImageUtil.recycleImages(captures);
			if (full != null) {
				// encode preview image
				result = ImageUtil.encodeImage(full, format, quality);
				// recycle preview image
				full.recycle();
			}
		} catch (IOException e) {
			DebugLog.logException(e);
		}

		return result;
	}

	/**
	 * Collects the necessary view information.
	 * @param request the elements to capture.
	 * @return the collected captures
	 */
	private static ArrayList collectViewInfo(List request, String format, int quality, boolean includeChildWindows) {
		
		ViewInfoCollector task = new ViewInfoCollector(request, format, quality);
		
		if (includeChildWindows) {
			// With includeChildWindows, collection runs on the view's thread, and the wait is
			// capped at 5000 ms. If posting fails or the wait times out, the result may be null.
			// The list must not be empty.
			if (ViewPostTask.post(((UiElement)request.get(0)).getView(), task))
				task.waitFor(5000);
		} else
			task.run();

		return task.getResult();
	}

	/**
	 * Scrolls the supplied view by the specified offset.
	 * @param target The view to scroll.
	 * @param x The horizontal offset.
	 * @param y The vertical offset.
	 */
	static public void scrollViewTo(View target, int x,int y){
		ViewPostTask task = createScrollTask(target, x,y);
		ViewPostTask.postAndWait(target, task);
	}


	/**
	* Adjusts the value of the specified progress bar.
	* @param target The progress bar to modify.
	* @param data The progress value.
	*/
	static public void setSeekBarProgress(View target, Double data) {
			ViewPostTask task = createSeekBarTask(target, data);
			ViewPostTask.postAndWait(target, task);

	}

	/**
	* Adjusts the text of the specified TextView.
	* @param target The TextView to modify the text.
	* @param data The text value.
	*/
	static public void setTextValue(View target, String data) {
			ViewPostTask task = createTextTask(target, data);
			ViewPostTask.postAndWait(target, task);

	}

	public static ViewPostTask createListTask(View target, int data) {
		return new ListSelectTask(target, data);
	}

	 /**
		* Selects the item at the specified index.
		* @param target The adapter view to use to select the item at the specified index.
		* @param index The index to position the selection.
		*/
	public static void selectItemAt(View target, int index) {
			// Indexes at or beyond the adapter's item count leave the selection unchanged.
			ViewPostTask task = ViewActions.createAdapterTask(target, (Integer)index);
			ViewPostTask.postAndWait(target, task);
	}


	 /**
	 * Adjusts the position of the scroll list view to show the item at the specified position from top.
	 * @param elmt The list view to scroll.
	 * @param index The index to position the scroll list view.
	 */
	public static void scrollListToIndex(View elmt, int index) {
			// The item at index is placed at the top of the list with zero offset.
			ViewPostTask task =ViewActions.createListTask(elmt, (Integer)index);
			ViewPostTask.postAndWait(elmt, task);
	}




}
