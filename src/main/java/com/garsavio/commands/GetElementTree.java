/*
 * Flattens the whole element tree, from the registry root, into a list of Properties, one per
 * element, each tagged with its parent's id under "Parent". execute refreshes all web views before
 * building; buildTree can be called directly without that refresh or the replay log.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;
import java.util.Properties;

public class GetElementTree extends AbstractMethod implements Command {
	private ElementLocator registry;
	
	public GetElementTree(ElementLocator elementLocator) {
		this.registry = elementLocator;
	}
		
	/**
	 * Pre-order depth-first: a node is added before its children, so root R with children A (which
	 * has child C) and B yields R(-1), A(R), C(A), B(R); the recursion depth equals the tree
	 * depth.
	 */
	private void collectTree(UiElement current, UiElement parent, ArrayList list) {
		current.loadBasicCapabilities();
		Properties currentProperties = current.getCapabilities();
		ArrayList children = current.getChildren();
		
		if (parent == null) {
			currentProperties.put("Parent", -1);
		} 		
		else {
			currentProperties.put("Parent", parent.getId());
		}
		
		list.add(currentProperties);
		
		UiElement currentChild = null;
		for (UiElement curChild : (ArrayList<UiElement>) children) {
			currentChild = curChild;
			collectTree(currentChild, current, list);
		}
	}
	
	@Override
	public Object execute(ArrayList arguments) {
		EventLogger.logReplay(null, getName());
		WebViewRegistry.refreshAll();
		return buildTree();
	}

	public ArrayList buildTree() {
		ArrayList list = new ArrayList();
		collectTree(registry.getRoot(), null, list);
		return list;
	}
}
