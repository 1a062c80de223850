package com.garsavio.android.webscript;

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
    
    /**
     * Only result is reset; timestamp, code and message keep their values.
     */
    void clearResult ()
    {
        result = null;
        DebugLog.logThreadInfo ("Result reset.", this, 6);
    }
    
    /**
     * True once a non-null result is stored, until clearResult.
     */
    boolean hasResult ()
    {
        return result != null;
    }
    
    String getResult ()
    {
        return result;
    }
}
