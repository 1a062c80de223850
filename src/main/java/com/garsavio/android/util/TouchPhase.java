/*
 * Gesture phases that playPath maps to down, move and up pointer actions.
 */
package com.garsavio.android.util;

public enum TouchPhase {
	Start, Move, End
}
