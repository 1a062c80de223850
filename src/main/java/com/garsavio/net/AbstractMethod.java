package com.garsavio.net;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMethod 
{

	private ArgumentValidator argumentValidator;
	private String name;

	protected Object getArgumentOrDefault(ArrayList args, int pos, Object defaultValue)
	{
		if (args.size() <= pos)
			return defaultValue;
		else
			return args.get(pos);
	}

	public AbstractMethod()
	{
		this.argumentValidator = new ArgumentValidator();
		// the registered command name is derived from the class name
		this.name = this.getClass().getSimpleName().replace("Method", "");
	}

	public String getName()
	{
		return name;
	}

	protected void validateArguments(List args) throws Exception
	{
		this.argumentValidator.validate(args);
	}

	protected void setArgumentTypes(Class ... types)
	{
		this.argumentValidator = new ArgumentValidator();
		for (Class arg:types)
		{
			argumentValidator.addType(arg);
		}
	}

	public boolean isEnabled()
	{
		return false;
	}
}
