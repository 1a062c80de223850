/*
 * Maps an ImageView's bitmap back to the name of the drawable resource it came from, reported as
 * ResourceId. On the first lookup the platform and app drawables are loaded, each bitmap is turned
 * into a key by the adapter's BitmapKeyProvider, and a shared static map from key to name is
 * built. Later lookups compute the key of the view's bitmap and look it up there.
 */
package com.garsavio.android.properties;

import android.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.util.ResourceClassResolver;
import com.garsavio.hash.BitmapKeyProvider;
import com.garsavio.hash.CachingKeyProvider;
import com.garsavio.hash.NativeIdKeyProvider;
import com.garsavio.hash.HashKeyProvider;
import com.garsavio.util.DebugLog;
import com.garsavio.util.StaticFieldCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ResourceIdAdapter implements PropertyAdapter {
	/**
	 * Shared by all instances and filled once, so every lookup compares against keys made by the
	 * provider of the instance that loaded it.
	 */
	static Map resourceNames = null;
	BitmapKeyProvider hasher;
	
	public ResourceIdAdapter(BitmapKeyProvider hasher) {
		this.hasher = hasher;
	}
	
	/**
	 * PropertyAdapters registers create() rather than this factory.
	 */
	public static ResourceIdAdapter createDefault() {
	    NativeIdKeyProvider native_ = new NativeIdKeyProvider();
	    HashKeyProvider pixel = new HashKeyProvider();
	    CachingKeyProvider caching = new CachingKeyProvider(native_, pixel);
	    return new ResourceIdAdapter(caching);
	}
	
	private String findResourceId(Bitmap bitmap) {
		Object hash = hasher.computeKey(bitmap);
		ensureLoaded();
		
		// Matching relies on the equals and hashCode of the key objects; for example, a match on
		// name ic_launcher returns "R.drawable.ic_launcher".
		if(resourceNames.containsKey(hash)) {
			return "R.drawable." + resourceNames.get(hash);
		} else {
			return null;
		}
	}
	
	private ArrayList collectDrawables(Activity activity) {
		Class drawableClass = ResourceClassResolver.findRClass(activity, "drawable");
		StaticFieldCollector collector = new StaticFieldCollector();
		// Platform drawables are collected before the app's.
		collector.collectStaticFields(R.drawable.class);
		collector.collectStaticFields(drawableClass);
		return collector.getValues();
	}
	
	private Bitmap getImageBitmap(View view) {
		if(view instanceof ImageView) {
			ImageView imageView = (ImageView)view;
			Drawable drawable = imageView.getDrawable();
			// Only bitmap-backed drawables can be matched, so any other drawable type gives no
			// ResourceId.
			if (drawable instanceof BitmapDrawable) {
			    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			    return bitmapDrawable.getBitmap();
			}
		    return null;
		}
		return null;
	}

	/**
	 * The registered adapter uses HashKeyProvider. createDefault builds a CachingKeyProvider over
	 * NativeIdKeyProvider and HashKeyProvider instead.
	 */
	public static ResourceIdAdapter create() {
	    return createFromResolver();
	}
	
	/**
	 * Each call returns a new adapter with its own HashKeyProvider.
	 */
	public static ResourceIdAdapter createFromResolver() {
	    com.garsavio.hash.HashKeyProvider hasher = new com.garsavio.hash.HashKeyProvider();
	    return new ResourceIdAdapter(hasher);
	}
	
	private void ensureLoaded() {
	    // loadDrawables assigns an empty map before filling it, so even a failed load leaves a
	    // non-null map and is never retried.
	    if(resourceNames==null) {
	        loadDrawables();
	    }
	}

	private void loadDrawables() {
        resourceNames = new HashMap();
        try {
            Activity activity = AutomationHost.getRootWidget().getActivity();
            ArrayList fields = collectDrawables(activity);
            for(Object entry : fields) {
              try {
                // Entries must be (String name, Integer id) pairs. An entry that fails, such as a
                // drawable that does not load, is skipped and the load goes on.
                Pair namedId = (Pair)entry;
                String name = (String)namedId.first;
                Integer drawableId = (Integer)namedId.second;
                Drawable drawable = activity.getResources().getDrawable(drawableId);
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null){
                        Object hash = hasher.computeKey(bitmap);
                        // Drawables with equal keys share one entry, named after the last one
                        // loaded.
                        resourceNames.put(hash, name);
                    }
                }
              } catch (Exception e) {
                DebugLog.logException(e);
              }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
	
	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		
		Bitmap bitmap = getImageBitmap(view);
		
		// Views without a bitmap, and bitmaps with no matching drawable, yield an empty set.
		if(null != bitmap) {
			String resourceId = findResourceId(bitmap);
			
			if(resourceId!=null) {
				properties.put("ResourceId", resourceId);
			}
		}
		
		return properties;
	}
}
