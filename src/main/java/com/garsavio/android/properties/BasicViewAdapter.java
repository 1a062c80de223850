/*
 * Collects the generic properties every view has: class names, parent-relative position and size,
 * visibility, scroll offsets, content description and enabled state.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsavio.android.util.ViewClassUtil;

import java.util.Properties;

public class BasicViewAdapter implements PropertyAdapter {

	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		
		properties.put("Classname", view.getClass().getName());
		
		// Added only when ViewClassUtil finds a known widget base class for the view.
		String knownControlBase = ViewClassUtil.findWidgetBaseClass(view);
         if (knownControlBase != null)
         {
             properties.put("KnownControlClass", knownControlBase);
         }
				
		int xOffset = 0;
		int yOffset = 0;

		// getTop()/getLeft() are relative to the parent; compensate for the parent's scroll offset
		if (view.getParent() instanceof ViewGroup) {
			final ViewGroup parent = (ViewGroup) view.getParent();
			xOffset = -parent.getScrollX();
			yOffset = -parent.getScrollY();
		}

		// Example: a parent scrolled down by 100 and a view top of 250 give Top 150, the position
		// as currently shown.
		properties.put("Top", yOffset + view.getTop());
		properties.put("Left", xOffset + view.getLeft());

		properties.put("Height", view.getHeight());
		properties.put("Width", view.getWidth());
		properties.put("Visibility", view.getVisibility());
		

        // WebViews get no ScrollX or ScrollY entries.
        if(!(view instanceof WebView)) {
            properties.put("ScrollX", view.getScrollX());
            properties.put("ScrollY", view.getScrollY());
        }		
        
        if(view.getContentDescription()!=null && view.getContentDescription().length()>0) {
        	properties.put("ContentDescription", view.getContentDescription().toString());
        }		
		
		properties.put("Enabled", view.isEnabled());
		
		// Only VISIBLE counts as visible; INVISIBLE and GONE both give false, while Visibility
		// keeps the raw value.
		if (view.getVisibility() == View.VISIBLE) {
			properties.put("Visible", true);
		} else {
			properties.put("Visible", false);
		}

		return properties;
	}
}
