/*
 * Reads and replaces a view's touch listener, leaving where it is stored to each implementation.
 */
package com.garsavio.android.hook;

import android.view.View;

interface TouchListenerAccessor
{
    View.OnTouchListener getTouchListener(View view);
    void setTouchListener(View view, View.OnTouchListener listener);

}
