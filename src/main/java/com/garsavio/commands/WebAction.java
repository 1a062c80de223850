package com.garsavio.commands;

enum WebAction 
{
	GET_HTML, 
	GET_INNER_HTML, 
	EXECUTE_SCRIPT, 
	GET_STYLE, 
	SET_STYLE,
	PERFORM_CLICK;
}
