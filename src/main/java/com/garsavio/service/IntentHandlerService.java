package com.garsavio.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Intent service whose intent handling has to be provided by a subclass.
 *
 */
public class IntentHandlerService extends IntentService{
	

	/**
	 * Constructor
	 * Creates a IntentHandlerService with name "GarsavioIntentService"
	 */
	public IntentHandlerService() {
		super("GarsavioIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{		
		throw new java.lang.AbstractMethodError();
	}
}
