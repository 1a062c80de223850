/*
 * Reports a ProgressBar's current progress and maximum as Value and MaxValue, plus a fixed
 * MinValue; other views yield an empty set.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.ProgressBar;

import java.util.Properties;

public class ProgressBarAdapter implements PropertyAdapter {

	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		
		if(ProgressBar.class.isInstance(view)) {
			ProgressBar bar = (ProgressBar)view;
			int progress = bar.getProgress();
			int max = bar.getMax();
			// the minimum is always reported as 0
			int min = 0;
				
			// The values are passed through unscaled, so progress 30 of max 200 reports 30, not a
			// percentage.
			properties.put("Value", progress);
			properties.put("MaxValue", max);
			properties.put("MinValue", min);
		}
		
		return properties;
	}

}
