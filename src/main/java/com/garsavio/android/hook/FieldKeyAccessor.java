/*
 * Points FieldAccessor at View's mOnKeyListener field, so a view's key listener can be read and
 * replaced in place; KeyListenerHook uses it below SDK 15.
 */
package com.garsavio.android.hook;

import android.view.View;
import android.view.View.OnKeyListener;

class FieldKeyAccessor extends FieldAccessor implements KeyListenerAccessor
{

    public FieldKeyAccessor()
    {
        super("mOnKeyListener");
    }

    @Override
    public OnKeyListener getKeyListener( View view )
    {
        return (OnKeyListener)super.getValue( view );
    }

    @Override
    public void setKeyListener( View view, OnKeyListener listener )
    {
        super.setValue( view, listener );
    }

}
