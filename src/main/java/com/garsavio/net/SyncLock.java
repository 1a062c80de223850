package com.garsavio.net;

public class SyncLock
{
	static final Object writeLock = new Object();
}
