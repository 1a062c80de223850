package com.garsavio.commands;

enum WebAction2 {
	GET_HTML, EXECUTE_SCRIPT
}
