/*
 * Reads and writes one field declared directly on View, whose name the subclass supplies, through
 * reflection. The Field is looked up on the first call to either method and is kept in viewField
 * for later calls to both. Any failure, such as the field not existing on the running platform, is
 * logged rather than thrown, and getValue then returns null.
 */
package com.garsavio.android.hook;

import android.view.View;

import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;

public abstract class FieldAccessor {

  String fieldName;
  
  Field cachedField = null;
  Field viewField = null;
  
  public FieldAccessor(String fieldName)
  {
	 this.fieldName = fieldName;
  }
  
  public void setValue(View view, Object value)
  {
	  try
	  {
		  if(viewField == null)
		  {
			  // getDeclaredField searches only the fields View itself declares, not inherited
			  // ones.
			  viewField = View.class.getDeclaredField(fieldName);
			  viewField.setAccessible(true); 
		  }
		  viewField.set( view, value );
	  }
	  catch (Exception e)
	  {
        DebugLog.logException( e );
	  }
  }
  
  public Object getValue(View view)
  {
	 Object result = null;
	 try
	 {
		 if(viewField == null)
		 {
			 viewField = View.class.getDeclaredField(fieldName);
			 viewField.setAccessible(true); 
		 }
		 
		 result = viewField.get( view );
	 }
	 catch (Exception e)
	 {
        DebugLog.logException( e );
	 }
	 return result;
  }
  
}
