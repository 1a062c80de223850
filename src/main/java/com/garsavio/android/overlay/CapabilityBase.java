/*
 * Base for element nodes. It holds a node's capabilities in a Properties table and its id set
 * through setTag, and it registers the node with AutomationHost's element registry. The lock is
 * static, so every node of every subclass shares the same lock.
 */
package com.garsavio.android.overlay;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CapabilityBase implements UiElement {
	private int id;
	protected static final Lock lock = new ReentrantLock();
	
	/**
	 * Properties is a Hashtable, so putting a null key or null value throws NullPointerException.
	 */
	protected Properties capabilities = new Properties();
	
	protected final void register() {
		AutomationHost.getElementRegistry().register(this);
	}
	
	@Override
	public void setTag(int tag) {
		// The tag is kept both as the id and as the "Id" capability, so both stay equal.
		id=tag;
		putCapability("Id", id);
	}

	protected void putCapability(String key, Object value) {
		this.capabilities.put(key, value);
	}

	protected void putAllCapabilities(Map newCaps) {
		this.capabilities.putAll(newCaps);
	}
	
	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public Properties getCapabilities() {
		return capabilities;
	}
	
}
