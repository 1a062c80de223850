/*
 * Builds the JavaScript source strings that a web view evaluates to inspect and drive a page.
 * buildInjectionScript returns one script that defines a library of page functions and tags DOM
 * elements with negative RxIDs. It also wraps click, key-up and select-change handlers, starts
 * timers that report back through window.garsavio, and ends with calls that take a full DOM
 * snapshot. Every other method builds a short call, through JsCall, to one of those page functions
 * by RxID, so it needs the injection script to have run in the current page first; isInjected
 * builds the check for that.
 */
package com.garsavio.android.webscript;

/**
 * Running the injection script again in the same page redefines the functions but keeps the RxIDs,
 * the ID counter, the handler wrappers, the highlight style and the timers, because each of these
 * checks a marker first.
 */
public class AutomationScripts
{
    /**
     * The raw script only defines globals and functions; the three appended calls then run in
     * order, because each needs those definitions and both the handlers and the snapshot read the
     * RxIDs that the first call assigns. After the first handler injection, a 3000 ms timer calls
     * rxcaPushUpdate(2000). That function runs only when more than 2000 ms have passed since the
     * last push and window.rxNotUpdating is true; the flag starts undefined and is set true in
     * finally, so the first tick only arms it. Each push re-tags new nodes, rewraps handlers and
     * sends rxcGetFull's JSON to UpdateDom.
     */
    public static String buildInjectionScript()
    {
        // rxpInsertIds sets window.rxCurrentId to -101 when it is unset. It then walks the
        // document depth-first and gives each node that has hasAttribute and setAttribute but no
        // RxID the counter's value, decrementing after each, so the first three tagged elements
        // get -101, -102 and -103 and earlier tags stay. rxpFindElementRecursive treats -100 as
        // the document itself and otherwise searches depth-first with loose ==, so a numeric ID
        // matches the string attribute; a miss gives undefined. rxpAddCustomCss waits one second
        // before adding the rxHighlight outline rule to the head.
        JsCall		fnInitAutomation
        			  = JsCall.callFunction ("rxcInitAutomation");
        
        // Walks every node three times: each node gets an onclick and an onkeyup wrapper, and each
        // select also gets an onchange wrapper. The displaced handler is saved as originalOnClick,
        // originalOnKeyUp or originalOnChange and is still called afterwards with the element as
        // this. Each wrapper flags the event object, so when one click bubbles through several
        // wrapped elements only the first one reports it. Clicks send the RxID to OnClickEvent;
        // key-up and change send 'RxID;value', for example '-105;abc', to OnKeyEvent or
        // OnChangedEvent, and only when window.garsavio exists. The first call also starts the 500
        // ms SignalInjected heartbeat.
        JsCall		scriptInjectEventHandlers
        			  = JsCall.callFunction ("rxcaInjectAndroidEventHandlers");
        
        // rxcGetFull removes Array.prototype.toJSON and Object.prototype.toJSON before
        // JSON.stringify and restores them in finally, so page-defined toJSON methods do not
        // reshape the snapshot; on an error it logs and returns undefined. rxpGetFull starts at
        // document, which has no tagName. It is therefore replaced by its first child that is an
        // element other than SCRIPT or STYLE, searching deeper when none qualifies. Text and
        // comment nodes yield null and are left out of Children; their text survives only in the
        // parent's InnerText.
        JsCall		scriptGetFull = JsCall.resultOpen ().invoke ("rxcGetFull");
        
        // Each snapshot node carries Type, RectL/R/T/B from rxGetRAWBoundingRect, RxId, Visible,
        // and Attributes with TagName, TagValue and every name in g_attributes. A name's value
        // comes from the DOM property when that is non-empty and not an object, and otherwise from
        // the attribute; booleans become 'True' or 'False', and empty results are dropped.
        // InnerText joins the trimmed direct text children with no separator, so 'Hi ' and '
        // there' give 'Hithere'. Visible is false when width or height is within 0.0001 of zero;
        // otherwise inline display and visibility decide, with 'inherit' deferring to the nearest
        // ancestor whose visibility is not 'inherit'.
        return
          JsCall.rawScript
          (
            "var g_attributes=new Array(" +
              "'abbr','action','align','alt','autocomplete','autofocus','axis','checked','class'," +
              "'colspan','contenteditable','contextmenu','disabled','draggable','enctype'," +
              "'formaction','headers','height','hidden','href','id','max','maxlength','method','min'," +
              "'name','value','title'," +
              "'type'," +
              "'rel','rowspan','scope','src','valign','value','width','hspace','vspace','type','content','http-equiv'," +
              "'target','autocomplete','method','novalidate','height','width','multiple','placeholder','required'," +
              "'for'," +
              "'autoplay','controls','loop','preload'," +
              "'tabindex','label'," +
              "'border','media','fullscreen','state'" +
            ");" +
            
            "var rxLastPushUpdate=0;" +
            "var is_uiwebview=/(iPhone|iPod|iPad).*AppleWebKit(?!.*Safari)/i.test(navigator.userAgent);" +
            
            "function deltaCompare(a,b,c){" +
              "return Math.abs(a-b)<=c;" +
            "}" +
            
            "function rxpRectIsEmpty(a){" +
              "var b=0.001;" +
              "return deltaCompare(0,a.left,b)" +
                "&&deltaCompare(0,a.top,b)" +
                "&&deltaCompare(0,a.height,b)" +
                "&&deltaCompare(0,a.width,b);" +
            "}" +
            
            "function rxpIsSimpleType(a){" +
              "return rxpIsNumeric(a)||rxpIsString(a)||rxpIsBoolean(a);" +
            "}" +
            
            "function rxpIsBoolean(a){" +
              "return typeof a=='boolean';" +
            "}" +
            
            "function rxpIsString(a){" +
              "return typeof a=='string';" +
            "}" +
            
            "function rxpIsNumeric(a){" +
              "return typeof a=='number';" +
            "}" +
            
            "function rxpGetRxId(a){" +
              "if(a.getAttribute)" +
                "return a.getAttribute('RxID');" +
              "return undefined;" +
            "}" +
            
            "function rxGetRAWBoundingRect(a,b){" +
              "var c=a.getBoundingClientRect();" +
              "if(c==null)" +
                "return null;" +
              "var d=c.left;" +
              "var e=c.top;" +
              "if(!is_uiwebview){" +
                "d=d-(window.scrollX+b.left);" +
                "e=e-(window.scrollY+b.top);" +
              "}" +
              "var f={};" +
              "f.left=d;" +
              "f.top=e;" +
              "f.width=c.width;" +
              "f.height=c.height;" +
              "f.right=f.left+f.width;" +
              "f.bottom=f.top+f.height;" +
              "return f;" +
            "}" +

            "function rxpGetRelativeRectangle(a){" +
              "var b=document.body.getBoundingClientRect();" +
              "var c=rxGetRAWBoundingRect(a,b);" +
              "var d={};" +
              "d.left=0;" +
              "d.top=0;" +
              "if(a.parentElement!=null)" +
                "d=rxGetRAWBoundingRect(a.parentElement,b);" +
              "var e={};" +
              "e.left=c.left-d.left;" +
              "e.top=c.top-d.top;" +
              "e.width=c.width;" +
              "e.height=c.height;" +
              "e.right=e.left+e.width;" +
              "e.bottom=e.top+e.height;" +
              "return e;" +
            "}" +
            
            "function rxpGetAbsoluteRectInDomSpace(a){" +
              "var b=rxpGetRelativeRectangle(a);" +
              "if(a.parentElement!=null&&a.parentElement.tagName.toLowerCase()!=\"html\"){" +
                "var c=rxpGetAbsoluteRectInDomSpace(a.parentElement);" +
                "b.left+=c.left;" +
                "b.top+=c.top;" +
                "b.right=b.left+b.width;" +
                "b.bottom=b.top+b.height;" +
              "}" +
              "return b;" +
            "}" +

            "function rxcGetAbsoluteRectInDomSpace(a){" +
              "var b=rxpFindElementRecursive(document,a);" +
              "if(b!=null&&b!=undefined){" +
                "var c=rxpGetAbsoluteRectInDomSpace(b);" +
                "return c.left+';'+c.top+';'+c.right+';'+c.bottom;" +
              "}" +
              "else return '-1;-1;-1;-1';" +
            "}" +

            "function rxpInjectGarsavioClickWatcher(a,b){" +
              "if(!('hasGarsavioClickWatcher' in a)){" +
                "a.originalOnClick=a.onclick;" +
                "a.onclick=b;" +
                "a.hasGarsavioClickWatcher=true;" +
              "}" +
            "}" +

            "function rxpInjectGarsavioKeyUpWatcher(a,b){" +
              "if(!('hasGarsavioKeyUpWatcher' in a)){" +
                "a.originalOnKeyUp=a.onkeyup;" +
                "a.onkeyup=b;" +
                "a.hasGarsavioKeyUpWatcher=true;" +
              "}" +
            "}" +

            "function rxpInjectGarsavioChangeWatcher(a,b){" +
              "if(a.nodeName.toLowerCase()=='select'&&!('hasGarsavioChangeWatcher' in a)){" +
                "a.originalOnChange=a.onchange;" +
                "a.onchange=b;" +
                "a.hasGarsavioChangeWatcher=true;" +
              "}" +
            "}" +

            "function rxpEventWasHandeled(a){" +
              "return 'eventHandeledByGarsavio' in a;" +
            "}" +

            "function rxpMarkEventHandeled(a){" +
              "a.eventHandeledByGarsavio=true;" +
            "}" +

            "function rxpPreventEventBubbling(a){" +
              "if(!a)" +
                "a=window.event;" +
              "a.cancelBubble;" +
              "if(a.stopPropagation)" +
                "a.stopPropagation();" +
            "}" +

            "function rxpInjectEventHandlersRecursive(a,b,c){" +
              "b(a,c);" +
              "if(a.childNodes!=null&&a.childNodes.length>0)" +
                "for(var d=0;d<a.childNodes.length;d++){" +
                  "var e=a.childNodes[d];" +
                  "rxpInjectEventHandlersRecursive(e,b,c);" +
                "}" +
            "}" +

            "function rxcScrollToRightIfNeeded(a,b,c){" +
              "try{" +
                "var d=rxpFindElementRecursive(document,a);" +
                "var e=rxpGetAbsoluteRectInDomSpace(d);" +
                "var f=e.left+e.width/2;" +
                "var g=screen.width;" +
                // element is already visible, don't need to scroll
                "if(f>b&&f<b+g)return;" +
                "var h=e.left+e.width/2-g/2;" +
                "window.scrollTo(h,c);" +
              "}" +
              "catch(i){" +
                "console.log(i.description);" +
              "}" +
            "}" +
            
            "function rxcScrollElementIntoView(a){" +
              "var b=rxpFindElementRecursive(document,a);" +
              "if(b!=null&&b!=undefined){" +
                "b.scrollIntoViewIfNeeded();" +
                "return \"OK\";" +
              "}" +
              "return \"ERROR\";" +
            "}" +
            
            "function rxpGenerateRxId(){" +
              "var a=window.rxCurrentId;" +
              "window.rxCurrentId=window.rxCurrentId-1;" +
              "return a;" +
            "}" +
            
            "function rxpInsertIds(){" +
              "if(!window.rxCurrentId)" +
                "window.rxCurrentId=-101;" +
              "rxpInsertRxIdsRecursive(document);" +
            "}" +
            
            "function rxpAddCustomCss(){" +
                "setTimeout(test,1000);" +
            "}" +

            "function test(){" +
              "var a=document.getElementsByTagName('head')[0];" +
              "if(!a.hasAttribute('rxstyleset')||!a.getAttribute('rxstyleset')){" +
                "var b=document.createElement('style');" +
                "b.type='text/css';" +
                "b.innerHTML='.rxHighlight { outline: 3px solid red; }';" +
                "a.appendChild(b);" +
                "a.setAttribute('rxstyleset',true);" +
              "}" +
            "}" +

            "function rxpInsertRxIdsRecursive(a){" +
              "if(a.hasAttribute&&a.setAttribute&&!a.hasAttribute('RxID'))" +
                "a.setAttribute('RxID',rxpGenerateRxId());" +
              "for(var b=0;b<a.childNodes.length;b++)" +
                "rxpInsertRxIdsRecursive(a.childNodes[b]);" +
            "}" +
              
            "function rxpFindElementRecursive(a,b){" +
              "if(b==-100)" +
                "return document;" +
              "if(a.getAttribute)" +
                "if(a.getAttribute('RxID')==b)" +
                  "return a;" +
              "for(var c=0;c<a.childNodes.length;c++){" +
                "var d=rxpFindElementRecursive(a.childNodes[c],b);" +
                "if(d!=undefined)" +
                  "return d;" +
              "}" +
              "return undefined;" +
            "}" +

            "function rxpShallrxpSkipElement(a){" +
              "var b='tagName' in a;" +
              "if(!b||a.tagName=='SCRIPT'||a.tagName=='STYLE')" +
                "return true;" +
              "return false;" +
            "}" +
              
            "function rxpSkipElement(a){" +
              "if(!rxpShallrxpSkipElement(a))" +
                "return a;" +
              "for(var b=0;b<a.childNodes.length;b++){" +
                "var c=a.childNodes[b];" +
                "if(!rxpShallrxpSkipElement(c))" +
                  "return c;" +
              "}" +
              "for(var b=0;b<a.childNodes.length;b++){" +
                "var c=a.childNodes[b];" +
                "var d=rxpSkipElement(c);" +
                "if(d!=null)" +
                  "return d;" +
              "}" +
              "return null;" +
            "}" +

            "function rxpGetVisiblityFromStyle(a){" +
              "if(a.style!=null)" +
                "if(a.style.display=='none')" +
                  "return false;" +
                "else if(a.style.visibility=='hidden')" +
                  "return false;" +
              "return true;" +
            "}" +
             
            "function rxpFirstParentVisiblityNonInherit(a){" +
              "var b=a.parentNode;" +
              "while(b!=null){" +
                "if(b.style!=null&&b.style.visibility!='inherit')" +
                  "return rxpGetVisiblityFromStyle(b);" +
                "b=b.parentNode;" +
              "}" +
              "return true;" +
            "}" +

            "function rxpCheckIfElementIsVisible(a,b){" +
              "try{" +
                // check bounds
                "var c=0.0001;" +
                "if(deltaCompare(0,b.width,c)||deltaCompare(0,b.height,c))" +
                  "return false;" +
                
                // check style
                "if(a.style!=null)" +
                  "if(a.style.visibility=='inherit')" +
                    "return rxpFirstParentVisiblityNonInherit(a);" +
                  "else return rxpGetVisiblityFromStyle(a);" +
                
                // else visible
                "return true;" +
              "}" +
              // it is better to return true if something failed
              "catch(d){" +
                "return true;" +
              "}" +
            "}" +

            "function rxpBuildJsonElement(a,b){" +
              "var c={};" +
              "try{" +
                "c.Type=a.tagName;" +
                "var d=rxGetRAWBoundingRect(a,b);" +
                "if(d!=null){" +
                  "c.RectL=d.left;" +
                  "c.RectR=d.right;" +
                  "c.RectT=d.top;" +
                  "c.RectB=d.bottom;" +
                "}" +
                "if(a.getAttribute){" +
                  "c.RxId=a.getAttribute('RxID');" +
                  "c.Visible=rxpCheckIfElementIsVisible(a,d);" +
                  "c.Attributes={'TagName':a.tagName,'PlatformClass':'UIWebViewDomElement'};" +
                  "c.Attributes.TagValue=\"\";" +
                  "if(a.value)" +
                    "c.Attributes.TagValue=a.value;" +
                  "for(var e=0;e<g_attributes.length;e++){" +
                    "var f=g_attributes[e];" +
                    "var g=a[f];" +
                    "if(g!=null&&(\"\"+g)!=\"\"&&typeof g!=\"object\")" +
                      "value=g;" +
                    "else if(a.hasAttribute(f))" +
                      "value=a.getAttribute(f);" +
                    "else " +
                      "value=null;" +
                    "if(typeof value==\"boolean\")" +
                      "value=value?\"True\":\"False\";" +
                    "else if(value!=null)" +
                      "value=\"\"+value;" +
                    "if(value&&rxpIsSimpleType(value))" +
                      "c.Attributes[f]=value;" +
                  "}" +
                  "var h=a.childNodes;" +
                  "var i=\"\";" +
                  "for(var e=0;e<h.length;e++){" +
                    "var j=h[e];" +
                    "if(j.nodeType==3){" +
                      "var k=j.nodeValue;" +
                      "if(k){" +
                        "k=k.trim();" +
                        "if(k.length>0)" +
                          "i+=k;" +
                      "}" +
                    "}" +
                  "}" +
                  "c.Attributes.InnerText=i;" +
                "}" +
                "return c;" +
              "}" +
              "catch(l){" +
                "console.log(l.description);" +
                "return null;" +
              "}" +
            "}" +
          
            "function rxpGetFull(a,b){" +
              "if(rxpShallrxpSkipElement(a))" +
                "a=rxpSkipElement(a);" +
              "if(a==null)" +
                "return null;" +
              "var c=[];" +
              "c=rxpBuildJsonElement(a,b);" +
              "c.Children=[];" +
              "for(var d=0;a.childNodes!=null&&d<a.childNodes.length;d++){" +
                "var e=a.childNodes[d];" +
                "var f=rxpGetFull(e,b);" +
                "if(f!=null)" +
                  "c.Children.push(f);" +
              "}" +
              "return c;" +
            "}" +

            "function rxpUnHighlightAll(a){" +
              "rxpUnHighlightElement(a);" +
              "for(var b=0;a.childNodes!=null&&b<a.childNodes.length;b++){" +
                "var c=a.childNodes[b];" +
                "rxpUnHighlightAll(c);" +
              "}" +
            "}" +

            "function rxpUnHighlightElement(a){" +
              "if('className' in a)" +
                "a.className=a.className.replace(/rxHighlight(?!\\S)/,'');" +
            "}" +

            "function rxpSendIosCallback(a,b){" +
              "var c=document.createElement('IFRAME');" +
              "c.setAttribute('src','jsrxcall:'+a+'/'+b);" +
              "document.documentElement.appendChild(c);" +
              "c.parentNode.removeChild(c);" +
              "c=null;" +
            "}" +

            "function rxpIosGarsavioClickEventHandler(a){" +
              "if(!rxpEventWasHandeled(a)){" +
                "rxpMarkEventHandeled(a);" +
                "rxpSendIosCallback('clickevt',rxpGetRxId(this));" +
              "}" +
              "if(this.originalOnClick)" +
                "this.originalOnClick(a);" +
            "}" +

            "function rxpIosGarsavioKeyUpEventHandler(a){" +
              "if(!rxpEventWasHandeled(a)){" +
                "rxpMarkEventHandeled(a);" +
                "var b=this.value;" +
                "if(rxpIsString(b))" +
                  "b=unescape(b);" +
                "if(b!=null&&b!='undefined')" +
                  "rxpSendIosCallback('keyupevt',rxpGetRxId(this)+'/'+b);" +
              "}" +
              "if(this.originalOnKeyUp)" +
                "this.originalOnKeyUp(a);" +
            "}" +

            "function rxciInjectIosEventHandlers(){" +
              "rxpInjectEventHandlersRecursive(document,rxpInjectGarsavioClickWatcher,rxpIosGarsavioClickEventHandler);" +
              "rxpInjectEventHandlersRecursive(document,rxpInjectGarsavioKeyUpWatcher,rxpIosGarsavioKeyUpEventHandler);" +
            "}" +

            "function rxpAndroidGarsavioClickEventHandler(a){" +
              "if(!rxpEventWasHandeled(a)){" +
                "rxpMarkEventHandeled(a);" +
                "if(window.garsavio){" +
                  "var b=rxpGetRxId(this).toString();" +
                  "asyncEvent(rxOnClick,b);" +
                "}" +
              "}" +
              "if(this.originalOnClick)" +
                "this.originalOnClick(a);" +
            "}" +

            "function rxOnClick(a){" +
              "window.garsavio.OnClickEvent(a);" +
            "}" +

            "function rxpAndroidGarsavioKeyUpEventHandler(a){" +
              "if(!rxpEventWasHandeled(a)){" +
                "rxpMarkEventHandeled(a);" +
                "var b=this.value;" +
                "if(b!=null&&b!='undefined')" +
                  "if(window.garsavio){" +
                    "var c=rxpGetRxId(this).toString()+';'+b.toString();" +
                    "asyncEvent(rxOnKey,c);" +
                  "}" +
              "}" +
              "if(this.originalOnKeyUp)" +
                "this.originalOnKeyUp(a);" +
            "}" +

            "function rxOnKey(a){" +
              "window.garsavio.OnKeyEvent(a);" +
            "}" +

            "function rxpAndroidGarsavioChangeEventHandler(a){" +
              "if(!rxpEventWasHandeled(a)){" +
                "rxpMarkEventHandeled(a);" +
                "var b=this.value;" +
                "if(b!=null&&b!='undefined')" +
                  "if(window.garsavio){" +
                    "var c=rxpGetRxId(this).toString()+';'+b.toString();" +
                    "asyncEvent(rxOnChange,c);" +
                  "}" +
              "}" +
              "if(this.originalOnChange)" +
                "this.originalOnChange(a);" +
            "}" +

            "function rxOnChange(a){" +
              "window.garsavio.OnChangedEvent(a);" +
            "}" +
              
            "function asyncEvent(a,b){" +
              "a(b);" +
            "}" +
              
            "function rxcaInjectAndroidEventHandlers(){" +
                // register DOM event handlers
              "rxpInjectEventHandlersRecursive(document,rxpInjectGarsavioClickWatcher,rxpAndroidGarsavioClickEventHandler);" +
              "rxpInjectEventHandlersRecursive(document,rxpInjectGarsavioKeyUpWatcher,rxpAndroidGarsavioKeyUpEventHandler);" +
              "rxpInjectEventHandlersRecursive(document,rxpInjectGarsavioChangeWatcher,rxpAndroidGarsavioChangeEventHandler);" +
            
              "if(!window.isSignaling){" +
                "window.isSignaling=true;" +
                
                // Signal that scripts were injected.
                "rxcaSignalInjected();" +
                "rxcaPeriodicUpdate();" +
              "}" +
            "}" +
            
            "function rxcaReturnToAndroidCallback(a){" +
              "window.garsavio.ReturnResult(a);" +
            "}" +
              
            "function rxcaPushUpdate(a){" +
              "try{" +
                "var b=new Date().getTime();" +
                "if(b-rxLastPushUpdate>a&&window.rxNotUpdating==true){" +
                  "window.rxNotUpdating=false;" +
                  "rxLastPushUpdate=b;" +
                  
                  "rxcInitAutomation();" +
                  "rxcaInjectAndroidEventHandlers();" + 
                  "window.garsavio.UpdateDom(rxcGetFull());" +
                "}" +
              "}" +
              "catch(c){" +
                "console.error(c);" +
              "}" +
              "finally{" +
                "window.rxNotUpdating=true;" +
              "}" +
            "}" + 

            "function rxcaSignalInjected(){" +
              "window.setTimeout('rxcaSignalInjected();',500);" +
              "window.garsavio.SignalInjected();" +
            "}" +
              
            "function rxcaPeriodicUpdate(){" +
              "window.setTimeout('rxcaPeriodicUpdate();',3000);" +
              "rxcaPushUpdate(2000);" +
            "}" +
            
            "function rxcInitAutomation(){" +
              "rxpInsertIds();" +
              "rxpAddCustomCss();" +
            "}" +

            "function rxcGetFull(){" +
              "var a;" +
              "var b=null;" +
              "var c=null;" +
              "try{" +
                "if(Array.prototype!=undefined&&Array.prototype!=null){" +
                  "b=Array.prototype.toJSON;" +
                  "delete Array.prototype.toJSON;" +
                "}" +
                "if(Object.prototype!=undefined&&Object.prototype!=null){" +
                  "c=Object.prototype.toJSON;" +
                  "delete Object.prototype.toJSON;" +
                "}" +
                "json=rxpGetFull(document,document.body.getBoundingClientRect());" +
                "var a=JSON.stringify(json);" +
              "}" +
              "catch(d){" +
                "console.error(d);" +
              "}" +
              "finally{" +
                "if(b!=null)" +
                  "Array.prototype.toJSON=b;" +
                "if(c!=null)" +
                  "Object.prototype.toJSON=c;" +
                "return a;" +
              "}" +
            "}" +
            
            "function rxcSetElementAttribute(a,b,c){" +
              "if(b.toUpperCase()==='TagValue'.toUpperCase())" +
                "b='value';" +
              "var d=rxpFindElementRecursive(document,a);" +
              "if(d!=null){" +
                "d.focus();" +
                "d[b]=c;" +
                "window.setTimeout(function(){" +
                  "if(d.nodeName.toLowerCase()=='input'){" +
                    "var a=document.createEvent('UIEvents');" +
                    "a.initUIEvent('keypress',true,true,window,1);" +
                    "d.dispatchEvent(a);" +
                  "}" +
                  "else{" +
                    "var b=document.createEvent('UIEvents');" +
                    "b.initUIEvent('change',true,true,window,1);" +
                    "d.dispatchEvent(b);" +
                  "}" +
                "},1);" +
              "}" +
              "else return 'Element with id '+a+'was not found.';" +
            "}" +
            
            "function rxcHighlightElement(a){" +
              "var b=rxpFindElementRecursive(document,a);" +
              "if('className' in b)" +
                "b.className+=' rxHighlight';" +
            "}" +

            "function rxcClick(a){" +
              "var b=rxpFindElementRecursive(document,a);" +
              "var c=document.createEvent(\"MouseEvents\");" +
              "c.initEvent(\"click\",true,true);" +
              "b.dispatchEvent(c);" +
            "}" +

            "function rxcUnHighlightElement(a){" +
              "var b=rxpFindElementRecursive(document,a);" +
              "rxpUnHighlightElement(b);" +
            "}" +

            "function rxcGetInnerHtml(a){" +
              "var b=rxpFindElementRecursive(document,a);" +
              "return b.innerHTML;" +
            "}" +

            "function rxcSetStyle(a,b,c){" +
              "var d=rxpFindElementRecursive(document,a);" +
              "d.style.setProperty(b,c,'');" +
            "}" +

            "function rxcGetStyle(a,b){" +
              "var c=rxpFindElementRecursive(document,a);" +
              "return window.getComputedStyle(c)[b];" +
            "}" +

            "function rxcGetHtml(){" +
              "return document.documentElement.innerHTML;" +
            "}" +

            "function rxcUnHighlightAll(){" +
              "rxpUnHighlightAll(document);" +
            "}" +

            "function rxcCall(a){" +
              "try{" +
                "return eval(a)();" +
              "}" +
              "catch(b){" +
                "return \"Invalid script. \"+b;" +
              "}" +
            "}"
          )
          .append (fnInitAutomation)
          .append (scriptInjectEventHandlers)
          .append (scriptGetFull)
          .build ();
    }
    
    /**
     * The page function adds each element's offset from its parent, walking up until the parent is
     * the html element, and returns 'left;top;right;bottom', or '-1;-1;-1;-1' when the RxID
     * matches nothing. Each offset is the element's raw rect minus its parent's raw rect. Raw
     * rects are shifted by the window scroll plus the body rect's origin, except when the user
     * agent matches is_uiwebview. For example, offsets of 10, 40 and 0 up the chain sum to left
     * 50, and right is left plus width.
     */
    public static String getAbsoluteRect (int rxId)
    {
        return JsCall.resultScript ()
            .invoke ("rxcGetAbsoluteRectInDomSpace", rxId)
            .build ();
    }
    
    /**
     * x is compared as the left edge of the visible range. Nothing moves when the element's
     * horizontal midpoint lies strictly between x and x plus screen.width; otherwise the window
     * scrolls so that midpoint sits mid-screen, with y as the new vertical position. For example,
     * left 900, width 200, x 0 and screen width 800 give midpoint 1000, which is outside 0..800,
     * so the page calls scrollTo(600, y). A missing RxID throws inside the page function and is
     * only logged to the console.
     */
    public static String scrollToRightIfNeeded (int rxId, int x, int y)
    {
        return JsCall.voidScript ()
            .invoke ("rxcScrollToRightIfNeeded", rxId, x, y)
            .build ();
    }
    
    /**
     * Reads attribName as a key of window.getComputedStyle for the element, so values that come
     * from stylesheets are returned as well as inline ones.
     */
    public static String getStyle (int rxId, String attribName)
    {
        return JsCall.resultScript ()
            .invoke ("rxcGetStyle", rxId, attribName)
            .build ();
    }
    
    /**
     * The name 'TagValue', in any letter case, is mapped to the value property; any other name is
     * assigned as a DOM property, not through setAttribute, after the element is focused. One
     * millisecond later the page dispatches a bubbling, cancelable keypress UIEvent for an input
     * element, or a change UIEvent for anything else, so the page's own listeners see the edit.
     * When the RxID is not found, the page function returns an error message and sets nothing.
     */
    public static String setElementAttribute (int rxId, String attribName, String value)
    {
        return JsCall.voidScript ()
            .invoke ("rxcSetElementAttribute", rxId, attribName, value)
            .build ();
    }
    
    /**
     * rxcCall evaluates what JsCall.wrapFunction makes of script and calls the result as a
     * function with no arguments, returning its value. Anything thrown while evaluating or calling
     * comes back as the text 'Invalid script. ' followed by the error, so failures arrive as
     * ordinary results.
     */
    public static String callScript (String script)
    {
        return JsCall.resultScript ()
            .invoke ("rxcCall", JsCall.wrapFunction (script))
            .build ();
    }
    
    /**
     * document.documentElement.innerHTML is the markup inside the root element, so the root tag
     * itself is not in the text, while descendants show the RxID attributes the injection script
     * added.
     */
    public static String getHtml ()
    {
        return JsCall.resultScript ()
            .invoke ("rxcGetHtml")
            .build ();
    }
    
    /**
     * Appends ' rxHighlight' to the element's className; the injected style rule draws this class
     * as a 3 px red outline once its delayed insertion has run.
     */
    public static String highlightElement (int rxId)
    {
        return JsCall.voidScript ()
            .invoke ("rxcHighlightElement", rxId)
            .build ();
    }
    
    
    /**
     * style.setProperty is given an empty priority, so the inline value is not marked important;
     * attribName is the CSS property name, such as 'background-color'.
     */
    public static String setStyle (int rxId, String attribName, String attribValue)
    {
        return JsCall.resultScript ()
            .invoke ("rxcSetStyle", rxId, attribName, attribValue)
            .build ();
    }
    
    /**
     * Walks every node from document and removes the first rxHighlight from each className. The
     * regex matches 'rxHighlight' not followed by a non-space, so 'btn rxHighlight' becomes 'btn
     * ', with the space left in place. Nodes without className, such as text nodes and the
     * document, are passed over.
     */
    public static String unHighlightAll ()
    {
        return JsCall.voidScript ()
            .invoke ("rxcUnHighlightAll")
            .build ();
    }
    
    /**
     * Gives the element's innerHTML, its child markup without the element's own tag.
     */
    public static String getInnerHtml (int rxId)
    {
        return JsCall.resultScript ()
            .invoke ("rxcGetInnerHtml", rxId)
            .build ();
    }
    
    /**
     * Unlike the other builders, this script reports through window.garsavio.ReturnResult itself.
     * It sends 'true' when rxcInitAutomation is defined as a function, which holds once the
     * injection script has run in the current page, and 'false' otherwise.
     */
    public static String isInjected ()
    {
        return JsCall.plainScript ()
            .appendRaw ("if(typeof rxcInitAutomation == 'function')")
            .appendRaw ("{ window.garsavio.ReturnResult('true'); }")
            .appendRaw ("else")
            .appendRaw ("{ window.garsavio.ReturnResult('false'); }")
            .build ();
    }

    /**
     * Dispatches a synthetic bubbling, cancelable 'click' event from a MouseEvents event, so the
     * page's onclick handlers run, including the injected wrapper, which reports the click back
     * through OnClickEvent.
     */
    public static String clickElement (int rxId)
    {
        return JsCall.voidScript ()
            .invoke ("rxcClick", rxId)
            .build ();
    }
    
    /**
     * The page calls the non-standard scrollIntoViewIfNeeded and returns 'OK', or 'ERROR' when the
     * RxID matches no element.
     */
    public static String scrollElementIntoView (int rxId)
    {
      return JsCall.resultScript ()
          .invoke ("rxcScrollElementIntoView", rxId)
          .build ();
    }
}
