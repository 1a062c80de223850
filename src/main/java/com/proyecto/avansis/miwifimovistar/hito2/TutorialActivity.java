/*
 * Runs a six-page swipeable tutorial: a ViewPager fed by TutorialPagerAdapter shows one image page
 * per position, while a page-change listener keeps the title, body text, indicator dots and button
 * label in step with the page. onCreate builds a memory-bounded LruCache and hands it through the
 * adapter to every page fragment. Back, skip and the system back key all end in onBackPressed,
 * which closes the tutorial and may start the next screen.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.AVSeleccionaComparteTuRedActivity;
import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

public class TutorialActivity extends FragmentActivity {
	
	/**
	 * Drives both the adapter's page count and the last-page test in the listener; the indicator
	 * array, the listener switch and the string arrays must each cover this many positions.
	 */
	private static int PAGE_COUNT = 6;
	private int statusBarHeight;
	private int actionBarHeight;
	private int screenHeight;
	private int screenWidth;
	private ImageView[] indicatorImages;
 	private ViewPager viewPager;
 	private Button nextButton;
 	private PagerAdapter pagerAdapter;
	private TextView titleView;
	private TextView contentView;
	private String[] headers;
	private String[] contents;
	private LruCache<String,Bitmap> bitmapCache;
	/**
	 * Used by position in onPageSelected: index 1 marks the current page, index 0 pages still
	 * ahead, index 2 pages already passed.
	 */
	private int[] indicatorDrawables = {
			R.drawable.circulo3,
			R.drawable.circulo2,
			R.drawable.circulo1
	};	   
	
	/**
	 * Maps a tapped indicator to its page by matching view ids against indicatorImages; a view
	 * matching none leaves the page unchanged.
	 */
	public void OnRadioPressed(View v)
	{
		if(indicatorImages[0].getId() == v.getId())
		{
			viewPager.setCurrentItem(0);
		}
		else if (indicatorImages[1].getId() == v.getId())
		{
			viewPager.setCurrentItem(1);
		}
		else if (indicatorImages[2].getId() == v.getId())
		{
			viewPager.setCurrentItem(2);
		}
		else if (indicatorImages[3].getId() == v.getId())
		{
			viewPager.setCurrentItem(3);
		}
		else if (indicatorImages[4].getId() == v.getId())
		{
			viewPager.setCurrentItem(4);
		}
		else if (indicatorImages[5].getId() == v.getId())
		{
			viewPager.setCurrentItem(5);
		}	
	}
	    
    // When the user presses the button to go to next activity
	public void OnSkip(View v)
	{
		// Skipping behaves exactly like pressing back, including the click count and the possible
		// redirect.
		onBackPressed();
	}

    @Override   
    public boolean dispatchKeyEvent(KeyEvent event)
    {
      // Each key event goes to AutomationHost before normal dispatch, and the result of the normal
      // dispatch is returned.
      AutomationHost.dispatchKeyEvent(event);
      return super.dispatchKeyEvent(event);
    }	
    
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is not called; finish alone closes the tutorial.
		StatsTracker.getInstance(this).countClick();
		finish();
		
		// Only a launch carrying from_welcome=true continues to another screen; otherwise back
		// just closes the tutorial.
		if(getIntent().getBooleanExtra("from_welcome", false))
		{
			// Checking if wifi adapter is connected or not
			String ssid = WifiUtils.getCurrentSsid(this);
			
			Intent intent;
			// With no SSID reported, the user goes to the network-selection screen with
			// test_connection set; with any SSID, to InicioActivity.
			if(ssid.equals(""))
			{
				intent = new Intent(this, AVSeleccionaComparteTuRedActivity.class);
				intent.putExtra("test_connection", true);
			}
			else
			{
				intent = new Intent(this, InicioActivity.class);
			}

			// CLEAR_TASK together with NEW_TASK discards the existing task, so back from the new
			// screen cannot return to the tutorial or the welcome flow.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);	
		}	
	}
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the content view is set, so the layout gets the full
        // height below the status bar.
        getActionBar().hide();		        
        setContentView(R.layout.activity_tutorial);
        // Get the dimensions of the device
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();        
		display.getSize(size);
		
		screenWidth = size.x;
		screenHeight = size.y;

		
	    // Get max available VM memory, exceeding this amount will throw an
	    // OutOfMemory exception. Stored in kilobytes as LruCache takes an
	    // int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    // Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		// Capacity and sizeOf are both in kilobytes, so the budget means memory, not item count.
		// Example: a 64 MB heap gives 65536 KB, so 8192 KB of cache; a bitmap of 160000 bytes
		// counts as 156 KB, and the least recently used entries are evicted past the limit.
		bitmapCache = new LruCache<String,Bitmap>(cacheSize) {
	         @SuppressLint("NewApi")
			@Override
	         protected int sizeOf(String key, Bitmap bitmap) {
	             // The cache size will be measured in kilobytes rather than
	             // number of items.
	             return bitmap.getByteCount() / 1024;
	         }
	     };
	     
	    // Calculate ActionBar height
	    TypedValue tv = new TypedValue();
	    // actionBarHeight is set only when the theme resolves actionBarSize, converted from a
	    // dimension to pixels with the current display metrics; otherwise it keeps its default of
	    // 0.
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    {
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	    }    
	    
        statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, in which
        // case the header is sized as if there were no status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");	    
        if (resourceId > 0) 
        {
        	statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        
        RelativeLayout buttonsHeaderLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
        RelativeLayout.LayoutParams buttonsHeaderLayoutParams = (RelativeLayout.LayoutParams) buttonsHeaderLayout.getLayoutParams();
        // The header takes the upper half of the screen minus the status bar, e.g. a 1920 px tall
        // display with a 72 px status bar gives 960 − 72 = 888 px.
        buttonsHeaderLayoutParams.height = screenHeight/2 - statusBarHeight;
        buttonsHeaderLayout.setLayoutParams(buttonsHeaderLayoutParams);    	        
	    
        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        
        titleView = (TextView) findViewById(R.id.textView1);
        AssetManager am = getAssets();
        Typeface font = Typeface.createFromAsset(am, "fonts/MovistarHeadline-Regular.otf");
        titleView.setTypeface(font);
        contentView = (TextView) findViewById(R.id.textView2);
        
        // Indicator slots run in the opposite order to the numbered layout ids: slot 0 is
        // ImageView05, and slot 5 is imageView1. OnRadioPressed and onPageSelected both index by
        // slot, so the slot order is the page order.
        indicatorImages = new ImageView[6];
        indicatorImages[0] = (ImageView) findViewById(R.id.ImageView05);
        indicatorImages[1] = (ImageView) findViewById(R.id.ImageView04);
        indicatorImages[2] = (ImageView) findViewById(R.id.ImageView03);
        indicatorImages[3] = (ImageView) findViewById(R.id.ImageView02);
        indicatorImages[4] = (ImageView) findViewById(R.id.ImageView01);
        indicatorImages[5] = (ImageView) findViewById(R.id.imageView1);
        
        nextButton = (Button) findViewById(R.id.button1);
        
        
        // Depending on the screen size we adjust style of some elements
        //Getting screen size
        DisplayMetrics metrics=new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height=metrics.heightPixels;
        int width=metrics.widthPixels;
        // Only screens no larger than 320×480 pixels in both dimensions get the smaller button and
        // title, e.g. 320×480 qualifies but 480×800 does not.
        if(height<=480 && width<=320)
        {
            nextButton.setTextSize(14.0f);
            nextButton.setScaleX(0.8f);
            nextButton.setScaleY(0.8f);
            nextButton.setPadding(15,15,15,15);        	
            titleView.setTextSize(20.0f);
        }        
        
        headers = getResources().getStringArray(R.array.tutorial_headers);
        contents = getResources().getStringArray(R.array.tutorial_contents);
        // Page 0 text is set here because the listener is attached afterwards and only reacts to
        // later page changes.
        titleView.setText(headers[0]);
        contentView.setText(contents[0]);
        
        // The adapter passes this same cache to every page, so a decoded image outlives the
        // fragment that loaded it.
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), bitmapCache);
        viewPager.setAdapter(pagerAdapter);
        
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
				// Every page change counts as a click, whether it came from a swipe or an
				// indicator tap.
				StatsTracker.getInstance(TutorialActivity.this).countClick();
            	
                // Each case paints passed pages with index 2, the current page with index 1 and
                // later pages with index 0. Example: position 2 marks slots 0–1 passed, slot 2
                // current, slots 3–5 ahead.
                switch (position) 
                {
					case 0: 
						indicatorImages[0].setImageResource(indicatorDrawables[1]);
						indicatorImages[1].setImageResource(indicatorDrawables[0]); 
						indicatorImages[2].setImageResource(indicatorDrawables[0]);
						indicatorImages[3].setImageResource(indicatorDrawables[0]);
						indicatorImages[4].setImageResource(indicatorDrawables[0]);
						indicatorImages[5].setImageResource(indicatorDrawables[0]);
						break;
					case 1: 
						indicatorImages[0].setImageResource(indicatorDrawables[2]);
						indicatorImages[1].setImageResource(indicatorDrawables[1]);
						indicatorImages[2].setImageResource(indicatorDrawables[0]);
						indicatorImages[3].setImageResource(indicatorDrawables[0]);
						indicatorImages[4].setImageResource(indicatorDrawables[0]);
						indicatorImages[5].setImageResource(indicatorDrawables[0]);
						break;    
					case 2: 
						indicatorImages[0].setImageResource(indicatorDrawables[2]);
						indicatorImages[1].setImageResource(indicatorDrawables[2]);
						indicatorImages[2].setImageResource(indicatorDrawables[1]);
						indicatorImages[3].setImageResource(indicatorDrawables[0]);
						indicatorImages[4].setImageResource(indicatorDrawables[0]);
						indicatorImages[5].setImageResource(indicatorDrawables[0]);
						break;
					case 3: 
						indicatorImages[0].setImageResource(indicatorDrawables[2]);
						indicatorImages[1].setImageResource(indicatorDrawables[2]);
						indicatorImages[2].setImageResource(indicatorDrawables[2]);
						indicatorImages[3].setImageResource(indicatorDrawables[1]);
						indicatorImages[4].setImageResource(indicatorDrawables[0]);
						indicatorImages[5].setImageResource(indicatorDrawables[0]);
						break;
					case 4: 
						indicatorImages[0].setImageResource(indicatorDrawables[2]);
						indicatorImages[1].setImageResource(indicatorDrawables[2]);
						indicatorImages[2].setImageResource(indicatorDrawables[2]);
						indicatorImages[3].setImageResource(indicatorDrawables[2]);
						indicatorImages[4].setImageResource(indicatorDrawables[1]);
						indicatorImages[5].setImageResource(indicatorDrawables[0]);
						break;
					case 5: 
						indicatorImages[0].setImageResource(indicatorDrawables[2]);
						indicatorImages[1].setImageResource(indicatorDrawables[2]);
						indicatorImages[2].setImageResource(indicatorDrawables[2]);
						indicatorImages[3].setImageResource(indicatorDrawables[2]);
						indicatorImages[4].setImageResource(indicatorDrawables[2]);
						indicatorImages[5].setImageResource(indicatorDrawables[1]);
						break;	
					default: 
						break;
				}       
        		// Relies on both string arrays having an entry for every position up to PAGE_COUNT
        		// − 1.
        		titleView.setText(headers[position]);
        		contentView.setText(contents[position]);
        		
        		// Positions 0–4 show the first button label; only the last page, position 5, shows
        		// the second.
        		if(position < (PAGE_COUNT-1))
        		{
        			nextButton.setText(R.string.tutorial_button_1);
        		}
        		else
        		{
        			nextButton.setText(R.string.tutorial_button_2);
        		}				
            }
        });
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// AutomationHost is notified after the framework pause; onResume likewise notifies it
		// after the framework resume.
		AutomationHost.pauseActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AutomationHost.startActivityTracking(this);
	}	

    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
     * state, so getItem may be called again for the same position.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    	private LruCache<String,Bitmap> bitmapCache;
    	
        public TutorialPagerAdapter(FragmentManager fm, LruCache<String,Bitmap> bitmapCache) {
            super(fm);
            this.bitmapCache = bitmapCache;
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the activity itself as the context because the page fragment casts it to
            // Activity to read the display size.
            return ScreenSlidePageFragment.newInstance(position, TutorialActivity.this, bitmapCache);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
