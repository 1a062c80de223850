/*
 * Names the two web actions that DispatcherWebActionMap maps command strings to.
 */
package com.garsavio.commands;

enum DispatcherWebAction {
	GET_HTML, EXECUTE_SCRIPT
}
