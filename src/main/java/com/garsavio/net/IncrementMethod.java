package com.garsavio.net;

import com.garsavio.api.Command;

import java.util.ArrayList;

public class IncrementMethod extends AbstractMethod implements Command 
{

	public IncrementMethod()
	{
		this.setArgumentTypes(Integer.class);
	}

	@Override
	public Object execute(ArrayList args)
	{
		return (Integer) args.get(0) + 1;
	}
}
