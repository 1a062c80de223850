/*
 * Reads and writes a listener that sits in a holder object, which View references through a field;
 * the subclass passes both field names. Both Field objects are found on first use and cached per
 * accessor. Reads return null when the view has no holder yet. Errors are logged, not thrown.
 */
package com.garsavio.android.hook;

import android.view.View;

import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;

public abstract class ListenerInfoAccessor {

	  String innerFieldName;
	  
	  String outerFieldName;
	  
	  Field infoField = null;
	  /**
	   * Cached from the first holder seen, so every view's holder is taken to have that class. A
	   * field is cached only once it is accessible, as another thread may read it at once.
	   */
	  Field innerField = null;
	  
	  public ListenerInfoAccessor(String innerFieldName, String outerFieldName)
	  {
		 this.innerFieldName = innerFieldName;
		 this.outerFieldName = outerFieldName;
	  }
	  
	  /**
	   * Implementations store the value through the view's public setter, because no holder object
	   * is available to write into.
	   */
	  protected abstract void setViaField(View view, Object value);
	  
	  public Object getValue(View view)
	  {
		 Object result = null;
		 try
		 {
			 if(infoField == null)
			 {
				 Field field = View.class.getDeclaredField(outerFieldName);
				 field.setAccessible(true);
				 infoField = field;
			 }
			 
			 Object info = infoField.get( view );
			 if(info != null)
			 {
				 // The field is looked up on the holder's runtime class with getDeclaredField, so
				 // a field the holder only inherits is not found.
				 if(innerField == null)
				 {
					 Field field = info.getClass().getDeclaredField(innerFieldName);
					 field.setAccessible(true);
					 innerField = field;
				 }
				 
				 result = innerField.get( info );
			 }
		 }
		 catch (Exception e)
		 {
	        DebugLog.logException( e );
		 }
		 
		 return result;
	  }
	  
	  public void setValue(View view, Object value)
	  {
		  try
		  {
			  if(infoField == null)
			  {
				  Field field = View.class.getDeclaredField(outerFieldName);
				  field.setAccessible(true);
				  infoField = field;
			  }
			  Object info = infoField.get( view );
			  // With no holder yet there is nothing for innerField to write into, so the subclass
			  // stores the value instead.
			  if(info == null)
			  {
				  setViaField(view, value);
			  }
			  else
			  {
			  if(innerField == null)
			  {
				  Field field = info.getClass().getDeclaredField(innerFieldName);
				  field.setAccessible(true);
				  innerField = field;
			  }
			  
			  innerField.set( info, value );
			  }
		  }
		  catch (Exception e)
		  {
	        DebugLog.logException( e );
		  }
	  }
	  
	}
