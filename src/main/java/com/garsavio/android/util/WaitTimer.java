/*
 * Enforces a minimum delay of one second, measured from the last markStartTime call.
 */
package com.garsavio.android.util;

public class WaitTimer {

	static long lastTimeMillis = 0;
	static long timeoutMillis = 1000;
	
	public static void markStartTime(){
		lastTimeMillis = System.currentTimeMillis();
	}
	
	private static void sleepQuietly(int ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {}
	}
	
	/**
	 * Polls every 50 ms, so it may overrun the deadline by up to that much. With no earlier mark
	 * it returns at once. Interruptions are ignored.
	 */
	public static void waitUntilTimeout(){
		while(System.currentTimeMillis() - lastTimeMillis < timeoutMillis){
			sleepQuietly(50);
		}
	}
}
