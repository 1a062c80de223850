/*
 * A ConditionWaiter whose condition holds while the wrapper's page lacks the automation script, as
 * reported by isInjected.
 */
package com.garsavio.android.webscript;

import com.garsavio.util.ConditionWaiter;

class UpdateTimer extends ConditionWaiter {
	final WebViewWrapper wrapper;
	
	UpdateTimer(WebViewWrapper wrapperArg, long timeoutValue) {
		super(timeoutValue);
		wrapper = wrapperArg;
	}

	@Override
	protected boolean checkCondition() {
		return !wrapper.isInjected();
	}
}
