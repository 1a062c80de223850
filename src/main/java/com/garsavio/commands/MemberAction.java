/*
 * Selects which of four branches ActionDispatcher.execute takes for a member action.
 */
package com.garsavio.commands;

enum MemberAction {
	Util, Method, GetMember, SetMember;
}
