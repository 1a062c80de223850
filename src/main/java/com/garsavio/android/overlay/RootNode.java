/*
 * Top element of the tree. It records device build details as capabilities and registers itself.
 * setActivity clears its node list and adds one new ActivityNode. Hit testing, child lookup and
 * capture are handed to the first node in the list, and they return null when the list is empty.
 */
package com.garsavio.android.overlay;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;

import java.util.ArrayList;

public class RootNode extends CapabilityBase {
	
	public RootNode()
	{
		putCapability("BuildId",Build.ID);
		putCapability("Device", Build.DEVICE);
		putCapability("Brand", Build.BRAND);
		putCapability("Manufacturer", Build.MANUFACTURER);
		
		super.register();
	}
	
	
	/**
	 * getChildren returns this list itself, so a caller that changes the list changes the root's
	 * children.
	 */
	private ArrayList nodes = new ArrayList();

	@Override
	public UiElement hitTest(float x, float y)
	{
		if (nodes != null && nodes.size() > 0)
			return ((UiElement) nodes.get(0)).hitTest(x, y);

		return null;
	}

	@Override
	public void invokeMethod(String methodName, Object arg1, Object arg2)
	{

	}
	 
	public void setActivity(Activity activity) {
		nodes.clear();
		// Each call constructs an ActivityNode, which registers itself. The earlier node is only
		// removed from this list.
		nodes.add(new ActivityNode(activity));
	}

	@Override
	public void dispatchEvent(MotionEvent event){
	}
	
	@Override
	public byte[] captureData(String includeChildTypeRecursive,
			int includeInformation, boolean isSkipInvisible)
	{
		byte[] result = null;
		try
		{
			// Exceptions from the activity node's capture are swallowed, and null is returned.
			if (nodes.size() > 0)
				result = ((UiElement) nodes.get(0))
						.captureData(includeChildTypeRecursive,
								includeInformation, isSkipInvisible);
		}
		catch (Exception e)
		{
		}
		return result;
		
	}

	@Override
	public UiElement findChildAt(float intx, float inty)
	{
		if (nodes != null && nodes.size() > 0)
			return ((UiElement) nodes.get(0)).findChildAt(intx, inty);
		return null;
	}

	@Override
	public void highlight(int value)
	{
		
	}

	@Override
	public void setProperty(String name, Object value)
	{
		
	}

	@Override
	public Bounds getBounds()
	{
		return null;
	}

	@Override
	public View getView()
	{
		return null;
	}


	@Override
	public ArrayList getChildren() {
		return nodes;
	}

	@Override
	public UiElement getParentElement()
	{
		return null;
	}
	
	public ActivityNode getActivityNode() {
		// Null until setActivity has been called.
		return (nodes != null && nodes.size() > 0) ? (ActivityNode)this.nodes.get(0) : null;
	}


	@Override
	public void loadDynamicCapabilities()
	{
		
	}


	@Override
	public void loadBasicCapabilities()
	{
		
	}


	@Override
	public boolean isVisible()
	{
		return true;
	}

}
