package com.garsavio.commands;

import android.widget.EditText;

class EditorActionTask implements Runnable 
{
	final KeyPressMethod owner;
	EditText view;
	int keyCode;

	public EditorActionTask(KeyPressMethod owner, EditText view, int i)
	{
		this.owner = owner;
		this.view = view;
		this.keyCode = i;
	}

	@Override
	public void run() 
	{
		view.onEditorAction(keyCode);		
	}
}
