package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.proyecto.avansis.miwifimovistar.R;

/**
 * One page of the tutorial pager. Its image is decoded once and shared through the LruCache owned
 * by the activity.
 */
public class ScreenSlidePageFragment extends Fragment { 
	private int[] tutorialimages_ids = {
										R.drawable.tutorial_0,
										R.drawable.tutorial_1,
										R.drawable.tutorial_2,
										R.drawable.tutorial_6,
										R.drawable.tutorial_4,
										R.drawable.tutorial_5
									   };
	private static Context appContext;
	private int pageNumber;	
	private LruCache<String,Bitmap> bitmapCache;
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request.
	 * Example: 1600x1200 with 200x200 gives 1, then 2, then 4; 200 is not above 200, so the result
	 * is 4 and the image decodes at 400x300.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Images already within the requested size keep factor 1 and are never upscaled.
	    if (height > reqHeight || width > reqWidth) 
	    {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        //Calculamos el valor mas grande de inSampleSize que sea una potencia de 2 y el cual es muchas vecesinferior que la altura de la imagen o el ancho teniendo en cuenta las dimensiones requeridas   
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) 
	        {
	            inSampleSize *= 2;
	        }
	    }
	    
	    return inSampleSize;
	}
	
	private Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only outWidth and outHeight and allocates no pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);

	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);	
	    // This must be reset, or the second decode would again return no bitmap.
	    options.inJustDecodeBounds = false;

	    return BitmapFactory.decodeResource(res, resId, options);
	}	

    /**
     * appContext is static, so every instance uses the context from the latest call. onCreateView
     * casts it to Activity, so it must be one.
     */
    public static ScreenSlidePageFragment newInstance(int pageNumber, Context appContext,
    		LruCache<String,Bitmap> bitmapCache) {
    	ScreenSlidePageFragment.appContext = appContext;
    	ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
    	fragment.setBitmapCache(bitmapCache);
    	Bundle args = new Bundle();
    	// The key "page" must match the one read back when the fragment is created.
    	args.putInt("page", pageNumber);
    	fragment.setArguments(args);
    	return fragment;
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.viewpager_image_background, container, false);
        ImageView backgroundImageView = (ImageView) rootView.findViewById(R.id.imageView1);

        Display display = ((Activity) appContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;		
		
		// The cache is keyed by the drawable id of the page
		String cacheKey = String.valueOf(tutorialimages_ids[pageNumber]);
		Bitmap bitmap = getBitmapFromCache(cacheKey);				
		if(bitmap!=null)
		{
			// Setting the images where fragments will be placed
			backgroundImageView.setImageBitmap(bitmap);
		}		
		else
		{
			// Generating the image to be used as background
			bitmap = decodeSampledBitmap(getResources(), tutorialimages_ids[pageNumber], 200, 200);
			// Adding it to the cache
			addBitmapToCache(cacheKey, bitmap);				
			// Setting the images where fragments will be placed
			backgroundImageView.setImageBitmap(bitmap);
		}	
		
        rootView.setTag(pageNumber);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("page");
    }    
    
    public void setBitmapCache(LruCache<String,Bitmap> bitmapCache)
    {
    	this.bitmapCache = bitmapCache;
    }
    
    public void addBitmapToCache(String key, Bitmap bitmap)
    {
    	// Lookup this key in the cache. If it is not already there, we add it
		if(bitmapCache != null && getBitmapFromCache(key) == null)
		{
			bitmapCache.put(key, bitmap);				
		}    	
    }
    
    public Bitmap getBitmapFromCache(String key)
    {
    	// A page restored by the system, not made by newInstance, has no cache.
    	return bitmapCache == null ? null : bitmapCache.get(key);
    }
}
