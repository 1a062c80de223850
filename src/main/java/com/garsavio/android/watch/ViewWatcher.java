/*
 * Polls on its own thread every 200 ms for the view that FocusTracker reports as focused. When
 * focus moves, each monitor takes a snapshot of the new view. When focus has not moved, each
 * monitor compares the view against its snapshot, and the idle change detector runs. The loop
 * continues until stop is called.
 */
package com.garsavio.android.watch;

import android.view.View;

import com.garsavio.android.util.EventLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewWatcher implements Runnable
{
    private View currentView = null;
    /**
     * Volatile so that a stop call from another thread is seen by the polling loop.
     */
    private volatile boolean running = true;
    List listeners = new ArrayList();
    ViewStateMonitor idleListener = new ViewChangeDetector();

    public ViewWatcher()
    {
        listeners.add(new TextChangeWatcher());
        listeners.add(new ListScrollMonitor());
        listeners.add(new SeekBarMonitor());
        listeners.add(new SpinnerMonitor());
    }

    private void notifyViewChanged()
    {
        // When focus moves to null, no snapshot is taken, but later unchanged passes still call
        // compare with null.
        if(currentView == null)
            return;

        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ViewStateMonitor monitor = (ViewStateMonitor)it.next();
            monitor.snapshot(currentView);
        }
    }

    private void notifyViewUnchanged()
    {
        View view = currentView;
        for(Iterator it = listeners.iterator(); it.hasNext(); )
        {
            ViewStateMonitor monitor = (ViewStateMonitor)it.next();
            monitor.compare(view);
        }

        // Called once per unchanged pass. ViewChangeDetector ignores the argument and limits its
        // own checks to one per 500 ms.
        idleListener.compare(null);
    }

    private void pauseBetweenPolls()
    {
        try
        {
            Thread.sleep(200L);
        }
        catch(InterruptedException e)
        {
            // An interrupt is only logged and the loop keeps running, so stop is the only way to
            // end it.
            EventLogger.logException(e);
        }
    }

    public void stop()
    {
        running = false;
    }

    @Override
    public void run()
    {
        while(running)
            try
            {
                // An exception from any monitor skips the rest of that pass, including the pause,
                // and the next pass starts at once.
                if(currentView != FocusTracker.getFocusedView())
                {
                    currentView = FocusTracker.getFocusedView();
                    notifyViewChanged();
                } else
                {
                    notifyViewUnchanged();
                }
                pauseBetweenPolls();
            }
            catch(Exception e)
            {
                EventLogger.logException(e);
            }
    }
}
