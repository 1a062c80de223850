package com.garsavio.commands;

import com.garsavio.android.util.SwipeGenerator;

import java.util.ArrayList;

class GestureTask implements Runnable 
{
	final GestureMethod owner;
	ArrayList events;

	public GestureTask(GestureMethod owner, ArrayList events)
	{
		this.owner = owner;
		this.events = events;
	}

	@Override
	public void run() 
	{
		SwipeGenerator swipeGen = new SwipeGenerator();
		swipeGen.playPath(events);
	}
}
