/*
 * Runs a reflective Method call on the thread that processes a View's posted Runnables and blocks
 * the caller until that call finishes. invokeOnView posts the invoker, polls done and then reads
 * result. run writes result before it sets done in finally, and both fields are volatile, so the
 * waiting thread sees the result once it sees done.
 */
package com.garsavio.android.util;

import android.view.View;

import com.garsavio.util.DebugLog;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

class MainThreadInvoker implements Runnable {
	
	Method method;
	Object target;
	Object[] args;
	volatile Object result = null;
	volatile boolean done = false;
	
	public MainThreadInvoker(Method m, Object t, Object[] a) {
		method = m;
		target = t;
		args = a;
	}
	
	public static Object invokeOnView(View view, Method m, Object t, Object[] a) {
		MainThreadInvoker invoker = new MainThreadInvoker(m, t, a);
		view.post(invoker);
		invoker.waitUntilDone();
		return(invoker.getResult());
	}
	
	/**
	 * Polls every 100 ms, so the caller must not be on the view's own thread, since run would then
	 * never get to execute.
	 */
	public void waitUntilDone() {
		while(!done)
        {
            try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				Logger.getLogger(ReflectUtil.class.getName()).log(Level.SEVERE, null, ex);
			}
        }
	}
	
	public Object getResult() {
		return(result);
	}

	public void run() {
		try {
			// make accessible to be able to invoke it
			if(!method.isAccessible()) {
				method.setAccessible(true);
			}
			
			// A missing, empty or null-first argument list selects the no-argument invoke,
			// matching how ReflectUtil.invokeMethod picks the no-argument method.
			if(args==null || args.length==0 || args[0]==null)
				result = method.invoke(target);
			else
				result = method.invoke(target, args);
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
		finally {
			// Set even when invoke throws, so the waiter is released; in that case result stays
			// null.
			done = true;
		}
	}
}
