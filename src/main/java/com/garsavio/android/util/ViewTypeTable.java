package com.garsavio.android.util;

import android.os.Build;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.garsavio.util.OrderedKeyMap;

/**
 * Maps a widget class to the class reported as its base, keyed by an ordering number.
 */
final class ViewTypeTable extends OrderedKeyMap {
	ViewTypeTable(){

		//The order of registration is relevant to the selected base class.
		//The first registered class a view is an instance of decides its base class,
		//so subclasses are registered before their base classes.
		put(1, RadioButton.class,		RadioButton.class);
		put(2, CheckBox.class, 			CheckBox.class);
		// Switch only exists from API 14, so it is registered only there, and it is reported as a
		// CheckBox.
		if(Build.VERSION.SDK_INT >= 14) {
			put(3, Switch.class,		CheckBox.class);
		}
		put(4, Button.class, 			Button.class);
		put(5, EditText.class, 			EditText.class);
		put(6, TextView.class, 			TextView.class);
		
		put(10, ImageButton.class, 		ImageButton.class);
		put(11, ImageView.class, 		ImageView.class);
		
		put(20, WebView.class, 			WebView.class);
		
		put(30, SeekBar.class, 			SeekBar.class);
		// An abstract base maps to its common concrete class, so any AbsSeekBar subclass reports
		// SeekBar.
		put(31, AbsSeekBar.class, 		SeekBar.class);
		put(32, ProgressBar.class, 		ProgressBar.class);
		
		put(40, Spinner.class, 			Spinner.class);
		put(41, AbsSpinner.class, 		Spinner.class);
		
		put(50, ListView.class, 		ListView.class);
		put(51, AbsListView.class, 		ListView.class);
	}
}
