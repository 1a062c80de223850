package com.garsavio.commands;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.ElementLocator;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.watch.FocusTracker;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;
import com.garsavio.util.KeyCodes;

import java.util.ArrayList;

public class KeyPressMethod extends AbstractMethod implements Command
{

	public KeyPressMethod(ElementLocator host)
	{
		setArgumentTypes(Integer.class, String.class);
	}

	private void goHome()
	{
		try 
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AutomationHost.getRootWidget().getActivity().startActivity(intent);
		} 
		catch (Exception e) 
		{
			EventLogger.logException(e);
		}
	}

	@Override
	public Object execute(ArrayList args) throws Exception 
	{
		super.validateArguments(args);
		String rxKeyCode = (String) args.get(1);
		
		if (KeyCodes.isImeAction(rxKeyCode) == true)
		{
			int androidKeyCode = KeyCodes.getImeActionCode(rxKeyCode);

			View focused = FocusTracker.getFocusedView();
			if (focused instanceof EditText)
			{
				EditText editor = (EditText)focused;
				editor.post(new EditorActionTask(this, editor, androidKeyCode));
				EventLogger.logReplay(null, getName() + (" Action: " + rxKeyCode));
			}
		}
		else
		{
			int androidKeyCode = KeyCodes.getKeyCode(rxKeyCode);
			
			if (androidKeyCode == 0)
				throw new Exception("MobileKeyPress: Unknown key " + KeyCodes.toKeyConstant(rxKeyCode));
			else if (androidKeyCode == 3)
				goHome();
			else
			{
				android.a.InputInjector.pressKey(androidKeyCode);
				EventLogger.logReplay(null, getName() + (" Key: " + rxKeyCode));
			}
		}
		return null;
	}
}
