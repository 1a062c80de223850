/*
 * Watches every view under every window root for views it has not seen before. Each view is keyed
 * by its hash code and its shown state. compare, limited to once every 500 ms, starts a scan. When
 * any key is new, the scan dispatches event 1 if a top-level root is new, rebuilds the recorded
 * keys from the current tree, and dispatches event 0 if any keys were recorded. snapshot does
 * nothing, so compare alone drives the detector.
 */
package com.garsavio.android.watch;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewChangeDetector
    implements ViewStateMonitor
{
  /**
   * Flat list of keys for every view in the last recorded tree. contains scans it linearly, so
   * each lookup costs the size of the tree.
   */
  List knownViews = new ArrayList();
  long lastCheckTime = 0;
    final long throttleMillis = 500;  

    private void checkForChanges()
    {
        System.currentTimeMillis();
        
        View[] currentViews = android.a.InputInjector.windowRoots();
        // Only keys missing from knownViews count as a change. A recorded view that has gone away
        // does not by itself start a rebuild.
        if( knownViews.isEmpty() || hasNewViews( currentViews ) )
        {
            // Must run before knownViews is cleared, because it compares against the old keys.
            if( hasUnknownViews(currentViews) )
                EventDispatcher.dispatch( 1, null );
            
            knownViews.clear();
            recordViews( currentViews );
            
            if( !knownViews.isEmpty() )
                EventDispatcher.dispatch( 0, null );
        }
    }

    /**
     * Remember known views so we can detect changes.
     */
    private void recordViews(View[] currentViews)
    {
        for (int i = 0; i < currentViews.length; i++)
        {
            // Each parent's key is added before its children's keys, depth-first.
            knownViews.add( viewKey( currentViews[i] ) );
            
            if( currentViews[i] instanceof android.view.ViewGroup )
            {
            	recordViews( getChildViews((android.view.ViewGroup)currentViews[i]));
            }
            
        }            
    }

    private View[] getChildViews(android.view.ViewGroup parent)
    {
        View[] childs = new View[parent.getChildCount()];
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            childs[i] = parent.getChildAt( i );
        }
        return childs;
    }

    private boolean hasNewViews(View[] currentViews)
    {
        boolean hasNew = false;
        for (int i = 0; i < currentViews.length; i++)
        {
            // Returns on the first new key. A view's children are searched only when the view's
            // own key is already known.
            if( !knownViews.contains(viewKey(currentViews[i])) )
            {
                hasNew = true;
                break;
            }
            else if( currentViews[i] instanceof android.view.ViewGroup )
            {
                if( hasNewViews( getChildViews((android.view.ViewGroup)currentViews[i]) ) )
                {
                    hasNew = true;
                    break;
                }
            }
        }
        
        return hasNew;
    }

    // combines the hash code with the shown state into one key
    private Long viewKey(View view)
    {
        // Bit 32 carries the shown flag and the low 32 bits carry the hash code. A shown view with
        // hash code -1 gives 0x1FFFFFFFF; the mask stops a negative hash from spreading into the
        // upper bits.
        int visibility = view.isShown() ? 1 : 0;
        
        long unique = ((long)visibility) << 32;
        unique |= view.hashCode() & 0xffffffffL;
        return new Long(unique); 
    }

    private boolean hasUnknownViews(View[] currentViews)
    {
        boolean aViewWasRemoved = false;
        
        for (int i = 0; i < currentViews.length; i++)
        {
            // Checks only the top-level roots, not their descendants.
            if( !knownViews.contains(viewKey(currentViews[i])) )
            {
                aViewWasRemoved = true;
                break;
            }
        }
        
        return aViewWasRemoved;
    }

    @Override
    public void snapshot(View currentView)
    {
        // no-op
    }

    /*
     * Runs the change check at most every 500 ms.
     */
    @Override
    public void compare(View currentView)
    {
        // With lastCheckTime at 1000, a call at 1400 does nothing and a call at 1501 runs the
        // check. The time is recorded after the check finishes.
        long now = SystemClock.uptimeMillis();
        if( now - lastCheckTime > throttleMillis )
        {
            checkForChanges();
            lastCheckTime = now;
        }
    }

    
}
