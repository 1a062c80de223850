/*
 * Wraps a view's existing touch listener so touches reaching the view are reported to
 * AutomationHost, together with the view, before the wrapped listener handles them. The static
 * block picks the accessor once: the listener-info holder on SDK 15 and later, a direct View field
 * before that. install reads the current listener and writes back a wrapper around it. Failures
 * are logged, not thrown.
 */
package com.garsavio.android.hook;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebView;

import com.garsavio.android.AutomationHost;
import com.garsavio.util.DebugLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TouchListenerHook  implements OnTouchListener
{

	private OnTouchListener originalListener;
	
	/**
	 * Stays null if constructing the accessor throws; install's calls then fail, and its catch
	 * logs the failure.
	 */
	static TouchListenerAccessor hookStrategy = null;

	   
	   
	   static ConcurrentLinkedQueue hookQueue;
	   
	   
	   
	   static
	   {
	      try
	      {
	         if( Build.VERSION.SDK_INT >= 15 )
	            hookStrategy = new ListenerInfoTouchAccessor();
	         else
	            hookStrategy = new FieldTouchAccessor();
	      }
	      catch( Exception e )
	      {
	         DebugLog.logException(e);
	      }
	      
	      hookQueue = new ConcurrentLinkedQueue();
	      
	   }
	
	 private TouchListenerHook(OnTouchListener originalListener)
	   {
	      this.originalListener = originalListener;
	   }
	
    public static void install(final View view)
    {
       try
       {
          final OnTouchListener originalListener = hookStrategy.getTouchListener( view );
             
          // Wrapping an existing TouchListenerHook again would report each touch to AutomationHost
          // twice, once per wrapper layer.
          if (originalListener instanceof TouchListenerHook)
           {
              //DO NOTHING - already installed!
           }
           else
           {
             // The wrapper keeps the previous listener, which may be null, and hands every touch
             // on to it.
             hookStrategy.setTouchListener( view, new TouchListenerHook(originalListener));
           }

        }
        catch (Exception e)
        {

        DebugLog.logException( e );
        }
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
        boolean result = false;
        
        try
        {
        	if (!(v instanceof WebView))  // WebView touches are not forwarded
               AutomationHost.dispatchMotionEvent(event, v);
        	        	
        	// If dispatching threw, the catch skips this step and false is returned. With no
        	// wrapped listener the touch is reported as not consumed.
        	if( originalListener != null)
            	result = originalListener.onTouch(v, event);
        }
        catch (Exception e) {
            DebugLog.logException( e );
        }
        
        return result;
	}

}
