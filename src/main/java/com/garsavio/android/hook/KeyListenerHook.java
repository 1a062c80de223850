/*
 * Wraps a view's existing key listener so each key event that reaches it goes first to
 * AutomationHost and then to the wrapped listener. The static block picks the accessor once: the
 * listener-info holder on SDK 15 and later, a direct View field before that. install reads the
 * current listener through that accessor and writes the wrapper back. Failures anywhere are
 * logged, not thrown.
 */
package com.garsavio.android.hook;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

import com.garsavio.android.AutomationHost;
import com.garsavio.util.DebugLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class KeyListenerHook implements OnKeyListener
{

   private OnKeyListener originalListener;

   /**
    * Stays null if constructing the accessor throws; install's calls then fail, and its catch logs
    * the failure.
    */
   static KeyListenerAccessor hookStrategy = null;
   
   
   static ConcurrentLinkedQueue hookQueue;
   
   private KeyListenerHook(OnKeyListener originalListener)
   {
      this.originalListener = originalListener;
   }
   
   
   static
   {
      try
      {
         if( Build.VERSION.SDK_INT >= 15 )
            hookStrategy = new ListenerInfoKeyAccessor();
         else
            hookStrategy = new FieldKeyAccessor();
      }
      catch( Exception e )
      {
         DebugLog.logException(e);
      }
      
      hookQueue = new ConcurrentLinkedQueue();
      
   }
   
  public static void install(final View view)
  {
     try
     {
        final OnKeyListener originalListener = hookStrategy.getKeyListener( view );
           
        // A view whose listener is already a KeyListenerHook is left alone; wrapping a wrapper
        // would pass each key event to AutomationHost twice.
        if (!(originalListener instanceof KeyListenerHook))
         {
           hookStrategy.setKeyListener( view, new KeyListenerHook(originalListener));
         }

      }
      catch (Exception e)
      {

      DebugLog.logException( e );
      }
  }
   
   
   @Override
   public boolean onKey( View v, int keyCode, KeyEvent event )
   {
      boolean result = false;
      
      try
      {
         // If dispatching throws, the catch skips the wrapped listener and onKey returns false.
         AutomationHost.dispatchKeyEvent(event);
         
         // With no wrapped listener the event is reported as not consumed.
         if( originalListener != null)
            result = originalListener.onKey( v, keyCode, event );
      }
      catch (Exception e)
      {
         DebugLog.logException( e );
      }
      return result;
   }

}
