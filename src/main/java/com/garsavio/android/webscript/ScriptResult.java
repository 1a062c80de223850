/*
 * Receives the injected page script's calls back into Java and keeps their outcome for the owning
 * WebViewWrapper. Result calls store the latest value and its time. The injection heartbeat and
 * the DOM snapshot are written straight into the owner. Page clicks and edits become delayed
 * events on a DispatchScheduler for the element registered for the owner's web view.
 */
package com.garsavio.android.webscript;

import android.webkit.JavascriptInterface;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.events.ActionEvent;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.net.DispatchScheduler;
import com.garsavio.util.DebugLog;

public class ScriptResult
{
    String				result;
    long				timestamp;
    int					code;
    String				message;
    DispatchScheduler	resultLog;
    
    WebViewWrapper		owner;

    public ScriptResult (WebViewWrapper webView)
    {
        result = null;
        timestamp = 0;
        code = 0;
        message = null;
        resultLog = new DispatchScheduler ();
        
        owner = webView;
    }
    
    void clearResult ()
    {
        result = null;
        DebugLog.logThreadInfo ("Result reset.", this, 6);
    }
    
    boolean hasResult ()
    {
        return result != null;
    }
    
    String getResult ()
    {
        return result;
    }

    /**
     * Called from page JavaScript through the bridge on a thread other than the UI thread; a later
     * call overwrites a result that has not been read yet.
     */
    @JavascriptInterface
    public void ReturnResult (String value)
    {
        timestamp = System.currentTimeMillis ();
        result = value;
    }

    @JavascriptInterface
    public void ReturnVoid (String value)
    {
        ReturnResult (value);
    }

    @JavascriptInterface
    public void SignalInjected ()
    {
        owner.lastSignalTime = System.currentTimeMillis ();
    }

    @JavascriptInterface
    public void UpdateDom (String json)
    {
        owner.pageSource = json;
        owner.state = "complete";
    }

    /**
     * A click in the page is recorded as an action on the web view, with the element's RxID.
     */
    @JavascriptInterface
    public void OnClickEvent (String rxId)
    {
        UiElement element = AutomationHost.getElementRegistry ().findByView (owner.webView);
        if (element != null)
        {
            // The RxID text, such as '-105', is parsed to an int, and the action is scheduled 500
            // ms later.
            resultLog.schedule (new ActionEvent (element, "performclick", Integer.valueOf (rxId), null), 500, AutomationHost.getEventCapture ());
        }
    }

    /**
     * Typing in the page is recorded once the value has been still for a second.
     */
    @JavascriptInterface
    public void OnKeyEvent (String idAndValue)
    {
        OnChangedEvent (idAndValue);
    }

    @JavascriptInterface
    public void OnChangedEvent (String idAndValue)
    {
        UiElement element = AutomationHost.getElementRegistry ().findByView (owner.webView);
        if (element != null)
        {
            // Keeps everything after the first ';', so '-105;a;b' yields 'a;b'; with no ';',
            // indexOf gives -1 and the whole string is kept.
            String value = idAndValue.substring (idAndValue.indexOf (';') + 1);
            resultLog.schedule (new SetValueEvent (element, "tagvalue", value), 1000, AutomationHost.getEventCapture ());
        }
    }
}
