/*
 * Assembles JavaScript text for the WebView bridge: factories choose an optional "javascript: "
 * prefix and a window.garsavio.ReturnResult or ReturnVoid wrapper, invoke and append extend the
 * text, and build adds the closing suffix to a copy, so building twice gives the same string.
 */
package com.garsavio.android.webscript;

public class JsCall {
	/**
	 * Both flags end false because field initialisers run before this body, so raw scripts and
	 * bare calls get no suffix.
	 */
	private JsCall(boolean apiCall, String pars) {
		returnsValue = false;
		closesCall = false;
		if (apiCall) {
			script.append("javascript: ");
		}

		script.append(pars);
	}

	StringBuilder script = new StringBuilder();
	boolean returnsValue = true;
	boolean closesCall = true;

	private JsCall(boolean apiCall, String start, String pars) {
		returnsValue = true;
		closesCall = true;
		if (apiCall) {
			script.append("javascript: ");
		}

		script.append(start);
		script.append(pars);
	}

	public static JsCall resultScript() {
		return resultOf("");
	}

	public static JsCall resultOf(String pars) {
		// Example: resultOf("document.title").build() yields "javascript:
		// window.garsavio.ReturnResult(document.title+'');", where +'' turns the value into a
		// string.
		return new JsCall(true,"window.garsavio.ReturnResult(",pars);
	}
	
	public static JsCall callFunction(String functionName, Object ... args) {
		JsCall call = new JsCall(false, "");
		call.returnsValue = false;
		return call.invoke(functionName,args);
	}
	
	public static JsCall voidScript() {
		return returnVoid("");
	}
	
	public static JsCall returnVoid(String pars) {
		return new JsCall(true,"window.garsavio.ReturnVoid(",pars);
	}
	
	public static JsCall plainScript() {
		return rawScript("");
	}
	
	public static JsCall rawScript(String pars) {
		return new JsCall(true, pars);
	}
	
	public static JsCall resultOpen() {
		JsCall call = new JsCall(false,"window.garsavio.ReturnResult(","");
		call.returnsValue = false;
		return call;
	}
	
	public static String wrapFunction(String functionDeclaration){
		return "(function(){"+functionDeclaration+"})";
	}


	public JsCall append(JsCall second) {
		appendRaw(" ");
		appendRaw(second.build());
		appendRaw("; ");
		return this;
	}


	public JsCall invoke(String name, Object ... args) {
		script.append(name);
		script.append("(");
		for (int i = 0; i < args.length; i++) {
			// Strings become single-quoted literals, and backslashes are doubled before quotes are
			// escaped, because the other order would double the backslash just added; a'b becomes
			// 'a\'b'.
			if(args[i] instanceof String) {
				script.append("\'");
				script.append(args[i].toString().replace("\\", "\\\\").replace("\'", "\\\'"));
				script.append("\'");				
			} else {
				script.append(args[i].toString());	
			}
			if (i != args.length -1)
				script.append(", ");
		}
		script.append(")");
		return this;
	}

	public JsCall appendRaw(String dummy) {
		script.append(dummy);
		return this;
	}

	public String build() {
		StringBuilder result = new StringBuilder(script);
		
		if(returnsValue)
			result.append("+''");
		if (closesCall)
			result.append(");");
		return result.toString();
	}

	
}
