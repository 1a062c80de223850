/*
 * Points FieldAccessor at View's mOnTouchListener field, so a view's touch listener can be read
 * and replaced in place; TouchListenerHook uses it below SDK 15.
 */
package com.garsavio.android.hook;

import android.view.View;
import android.view.View.OnTouchListener;

class FieldTouchAccessor extends FieldAccessor implements TouchListenerAccessor
{

    public FieldTouchAccessor()
    {
        super("mOnTouchListener");
    }

    @Override
    public OnTouchListener getTouchListener( View view )
    {
        return (OnTouchListener)super.getValue( view );
    }

    @Override
    public void setTouchListener( View view, OnTouchListener listener )
    {
        super.setValue( view, listener );
    }

}
