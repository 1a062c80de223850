package com.garsavio.net;

import java.util.ArrayList;
import java.util.List;

public class ArgumentValidator
{

	private ArrayList expectedTypes;

	public ArgumentValidator()
	{
		expectedTypes = new ArrayList();
	}

	public void addType(Class x)
	{
		expectedTypes.add(x);
	}

	public void validate(List args) throws Exception
	{
		if (args.size() < expectedTypes.size())
			throw new Exception("Invalid number of Arguments. Expected " + expectedTypes.size() + " but got "
					+ args.size());

		for (int i = 0; i < expectedTypes.size(); i++)
		{
			if (((Class) expectedTypes.get(i)).isInstance(args.get(i)) == false)
				throw new Exception("Invalid type. Expected " + ((Class) expectedTypes.get(i)).getSimpleName() + "but got "
						+ args.get(i).getClass().getSimpleName());
		}
	}
}
