/*
 * Runs one action on a UI element chosen by id. The lowercased action name is looked up first in
 * the member table, whose entries run a device utility, call a method, or read or write a field on
 * the element's view by reflection. It is then looked up in the web table, whose actions are
 * re-packed for WebElementMethod. Any other name goes to the element's own invokeMethod. Activity
 * nodes are acted on through the view of the root widget's current node.
 */
package com.garsavio.commands;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.properties.PropertyAdapters;
import com.garsavio.android.properties.ResourceIdAdapter;
import com.garsavio.android.util.CacheCleaner;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.KeyboardHelper;
import com.garsavio.android.util.ReflectUtil;
import com.garsavio.android.overlay.ActivityNode;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;
import com.garsavio.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ActionDispatcher extends AbstractMethod implements Command {
	private ElementLocator registry;
	
	/**
	 * Keys are lowercase because every lookup uses a lowercased name.
	 */
	private HashMap deviceActionMap = new DeviceActionMap(this);
	private HashMap memberActionMap = new MemberActionMap(this);
	private HashMap webActionMap = new DispatcherWebActionMap(this);
	
	public ActionDispatcher(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class, String.class, Object.class, Object.class);
	}
	
	// Activity nodes are resolved to the view of the current node
	private Object resolveView(UiElement element) {
		Object targetView = null;
		if (element instanceof ActivityNode)
			targetView = AutomationHost.getRootWidget().currentNode().getView();
		else 
			targetView = element.getView();
		
		return targetView;
	}
	
	private Object readProperty(UiElement element, String name) {
		Object targetView = resolveView(element);
		return ReflectUtil.getFieldValue(targetView, name);
	}
	
	private Object writeProperty(UiElement element, String name, Object value) {
		Object targetView = resolveView(element);
		return ReflectUtil.setFieldValue(targetView, name, value);
	}
	
	private Object invokeMethod(UiElement element, String methodName, Object[] arguments) {
		Object targetView = resolveView(element);
		return ReflectUtil.invokeMethod(targetView, resolveTargetView(element), methodName, arguments);
	}
	
	/**
	 * Returns null for every action; names not in the device table, or without a case below, do
	 * nothing.
	 */
	private Object runUtility(String actionName, String param, UiElement element) {
		if (deviceActionMap.containsKey(actionName)) {
			Activity activity = AutomationHost.getRootWidget().getActivity();
			DeviceAction action = (DeviceAction) deviceActionMap.get(actionName);
		
		    switch(action) {
		    case CLOSE_KEYBOARD:
				KeyboardHelper.hideKeyboardForEditTexts(activity);
		    	break;
		    case DELETE_CACHE:
		    	CacheCleaner.clearAppCache(activity);
		    	break;
		    case CLOSE_CONTEXT_MENU:
		    	activity.closeContextMenu();
		    	break;
		    case CLOSE_OPTIONS_MENU:
		    	activity.closeOptionsMenu();
		    	break;
		    case DELETE_DIR:
		    	// The path is resolved against external storage and deleted only when it lies
		    	// strictly below it: "a/b" is passed to deleteRecursively, while "." or "../x"
		    	// resolve onto or above the base and are skipped.
		    	String path = Environment.getExternalStorageDirectory().toString();
				File target = new File(path, param);
				if (isInsideDirectory(new File(path), target)) {
					CacheCleaner.deleteRecursively(target);
				}
		    	break;
		    case LOGGING:
			    // param must be non-null here and for SET_ORIENTATION; only "enable", in any case,
			    // turns logging on, and any other value clears the levels.
			    String param_ = param.toLowerCase();
			    if (param_.equals("enable")) {
			    	DebugLog.initLevels();
			    } else {
			    	DebugLog.clearLevels();
			    }
			    break;
		    case FULL_ID_CALC:
		    	// Both id cases replace the registered ResourceIdAdapter, with a resolver-built
		    	// one here and the default one below.
		    	PropertyAdapters.unregister(ResourceIdAdapter.class);
				PropertyAdapters.register(ResourceIdAdapter.createFromResolver());
		    	break;
		    case DEFAULT_ID_CALC:
		    	PropertyAdapters.unregister(ResourceIdAdapter.class);
				PropertyAdapters.register(ResourceIdAdapter.createDefault());
		    	break;
		    case SET_ORIENTATION:
		    	Activity activity2 = AutomationHost.getRootWidget().getActivity();
				String param_2 = param.toLowerCase();
				if (param_2.equals("landscape")) {
					activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
		    	break;
		    default:
		    	break;
			}
		}
		return null; 
	}
	
	/**
	 * Canonical paths resolve "." and ".." first, and the trailing separator stops a sibling from
	 * matching: base /x/data accepts /x/data/y but not /x/data2. An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Copies the arguments from offset to the end, or returns null when there are none; five
	 * arguments with offset 3 give elements 3 and 4.
	 */
	private Object[] subArgs(ArrayList arguments, int offset) {
		Object[] remainingArgs = null;
		if (arguments.size() > offset) {
			remainingArgs = Arrays.copyOfRange(arguments.toArray(), offset, arguments.size());
		}
		return remainingArgs;
	}

	private View resolveTargetView(UiElement element) {
		View targetView = null;
		
		if (element instanceof ActivityNode)
			targetView = AutomationHost.getRootWidget().currentNode().getView();
		else 
			targetView = element.getView();
		
		return targetView;
	}
	

	@Override
    public Object execute(ArrayList arguments) {
		int elementId = (Integer) arguments.get(0);
		String actionType1 = ((String) arguments.get(1)).toLowerCase();
		
		Object param1 = getArgumentOrDefault(arguments, 2, null);
		Object param2 = getArgumentOrDefault(arguments, 3, null);

		// The registry is refreshed before the lookup; a missing element is logged and yields
		// null.
		registry.refresh();
		UiElement target = registry.findById(elementId);

		if (target == null) {
			EventLogger.logError(getName() + ": Could not find element!");
			return null;
		}
		
		if (memberActionMap.containsKey(actionType1)) {
			MemberAction memberAction = (MemberAction) memberActionMap.get(actionType1);
			// Method arguments start at index 3, the same slot as param2: [id, "callmethod",
			// "setText", "hi"] calls setText with ["hi"], and three arguments give null.
			Object[] remainingArgs = subArgs(arguments, 3);
			
			switch (memberAction) {
			case Util:
				// param1 must be a non-null String naming the device action; param2 is its string
				// argument.
				String actionName = ((String) param1).toLowerCase();
				String param = (String) param2;
				return runUtility(actionName, param, target);
			case Method:
				return invokeMethod(target, (String) param1, remainingArgs);
			case GetMember:
				return readProperty(target, (String) param1);
			case SetMember:
				return writeProperty(target, (String) param1, param2);
			default:
				break;
			}
		}
		else if (webActionMap.containsKey(actionType1)) {			
			// The web command receives [elementId, -1, action, param1, param2].
			ArrayList newParam = new ArrayList();
			newParam.add(elementId);
			newParam.add(-1);
			newParam.add(actionType1);
			newParam.add(param1);
			newParam.add(param2);
			return new WebElementMethod(registry).execute(newParam);
		}
		else {
			//the default action is to invoke the real target
			target.invokeMethod(actionType1, param1, param2);
			// Only this fallback logs a replay; the member and web paths return without one.
			EventLogger.logReplay(target, getName());
		}
	return null;
	}
}
