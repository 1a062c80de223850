/*
 * Classifies views, mostly by class or class name, against the ordered type table in
 * ViewTypeTable. findWidgetBaseClass reports the framework class a custom widget should be treated
 * as, choosing the first registered class it extends.
 */
package com.garsavio.android.util;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.garsavio.util.DebugLog;
import com.garsavio.util.OrderedKeyMap;

import java.util.ArrayList;

public class ViewClassUtil {

	final static OrderedKeyMap typeTable = new ViewTypeTable();
	/**
	 * A snapshot of the table's keys, taken once at class load in registration order.
	 */
	static final ArrayList knownClasses = new ArrayList(typeTable.keys());
	
	/**
	 * Only the two plain scroll containers count; list views do not.
	 */
	public static boolean isScrollable(View widget) {
		if (widget instanceof ScrollView || widget instanceof HorizontalScrollView) {
			return true;
		}
		return false;
	}
	
	/**
	 * Matches by exact or prefixed class name rather than by type, so no compile-time reference to
	 * these classes is needed.
	 */
	public static boolean isActionBar(View widget) {
		Class cls = widget.getClass();
		String clsName = cls.getName();
		return clsName.equals("com.android.internal.widget.ActionBarContainer")
			|| clsName.startsWith("com.actionbarsherlock.internal.widget.ActionBar");
	}
	
	//! Is this a PopupViewContainer (from PopupWindow or Menu).
	public static boolean isPopupViewContainer(View widget){
		return widget.getClass().getName().equals("android.widget.PopupWindow$PopupViewContainer");
	}
	
	public static boolean isMenuView(View widget){
		return widget.getClass().getName().contains("com.android.internal.view.menu.");
	}
	
	///This is a DialogTitle (Windows of Dialogs).
	public static boolean isDialogTitle(View widget){
		return widget.getClass().getName().equalsIgnoreCase("com.android.internal.widget.DialogTitle");
	}
	
	/**
	 * True when the view is an instance of any registered class, subclasses included.
	 */
	public static boolean isKnownType(View widget){
		try {
			for(Object o : knownClasses){
				Class clazz = (Class) o;
				if(clazz.isInstance(widget)){
					return true;
				}
			}
		} catch(Exception ex) {
			DebugLog.logException(ex);
		}
		return false;
	}
	
	/**
	 * Framework, internal and listed library classes, and classes that are themselves a registered
	 * target, give null. Otherwise the first matching key wins. A custom view extending AbsSeekBar
	 * but not SeekBar gives "android.widget.SeekBar", and a custom RadioButton subclass gives
	 * "android.widget.RadioButton" rather than Button.
	 */
	public static String findWidgetBaseClass(View widget) {
		Class cls = widget.getClass();
		String className = cls.getName();
		if (className.startsWith("com.android.internal")
				|| className.startsWith("com.actionbarsherlock")
				|| className.startsWith("android.widget")
				|| className.startsWith("android.view")) {
			return null;
		}
		if (typeTable.containsValue(cls)) {
			return null;
		}
		for (Object o : typeTable.keys()) {
			Class kcls = (Class) o;
			if (kcls.isInstance(widget)) {
				return ((Class) typeTable.findValue(kcls)).getName();
			}
		}
		return null;
	}
}
