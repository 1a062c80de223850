/*
 * Touch-listener form of ListenerInfoAccessor: it reads and writes mOnTouchListener inside the
 * view's mListenerInfo holder. TouchListenerHook uses it on SDK 15 and later.
 */
package com.garsavio.android.hook;

import android.view.View;
import android.view.View.OnTouchListener;

class ListenerInfoTouchAccessor extends ListenerInfoAccessor implements TouchListenerAccessor
{

    public ListenerInfoTouchAccessor()
    {
        super("mOnTouchListener", "mListenerInfo");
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

    @Override
    protected void setViaField( View view, Object value )
    {
        // A value that is not an OnTouchListener makes this cast throw ClassCastException, which
        // the calling setValue catches and logs.
        setListenerField(view, (OnTouchListener)value);
    }

    protected void setListenerField( View view, OnTouchListener listener )
    {
        // Reached only when the view has no holder; the public setter stores the listener without
        // any reflection.
        view.setOnTouchListener( listener );
    }

}
