/*
 * Reads and replaces a view's key listener, leaving where it is stored to each implementation.
 */
package com.garsavio.android.hook;

import android.view.View;

interface KeyListenerAccessor
{

    View.OnKeyListener getKeyListener(View view);
    void setKeyListener(View view, View.OnKeyListener listener);

}
