/*
 * Key-listener form of ListenerInfoAccessor: it reads and writes mOnKeyListener inside the view's
 * mListenerInfo holder. KeyListenerHook uses it on SDK 15 and later.
 */
package com.garsavio.android.hook;

import android.view.View;
import android.view.View.OnKeyListener;

class ListenerInfoKeyAccessor extends ListenerInfoAccessor implements KeyListenerAccessor
{

    public ListenerInfoKeyAccessor()
    {
        super("mOnKeyListener", "mListenerInfo");
    }

    @Override
    public View.OnKeyListener getKeyListener( View view )
    {
        return (OnKeyListener)super.getValue( view );
    }

    @Override
    public void setKeyListener( View view, OnKeyListener listener )
    {
        super.setValue( view, listener );
    }

    @Override
    protected void setViaField( View view, Object value )
    {
        // A value that is not an OnKeyListener makes this cast throw ClassCastException, which the
        // calling setValue catches and logs.
        setListenerField(view, (OnKeyListener)value);
    }

    protected void setListenerField( View view, OnKeyListener listener )
    {
        // Reached only when the view has no holder; the public setter stores the listener without
        // any reflection.
        view.setOnKeyListener( listener );
    }

}
