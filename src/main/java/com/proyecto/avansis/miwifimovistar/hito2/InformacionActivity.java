/*
 * Shows the information screen from activity_informacion_no_contrasena and swaps textView3's text
 * when the router_alejandra extra is true. The up arrow and the back key both just finish the
 * activity. Key events, pause and resume are reported to AutomationHost.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.R;
import com.garsavio.android.AutomationHost;

public class InformacionActivity extends FragmentActivity {
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_no_contrasena);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // getExtras() is null when the intent carries no extras, and then this line throws. A
        // missing key alone reads as false.
        boolean router_alejandra =  this.getIntent().getExtras().getBoolean("router_alejandra");
		if (router_alejandra)
			((TextView) findViewById(R.id.textView3)).setText(getString(R.string.no_tengo_contrasena_sin_alejandra));
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

	        case android.R.id.home:
	            onBackPressed();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onBackPressed() {
    	// Finishes directly instead of running the default back handling. The up arrow reaches
    	// here through onOptionsItemSelected.
    	this.finish();
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AutomationHost.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
    @Override
	public void onPause() {
		super.onPause();
		AutomationHost.pauseActivity(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AutomationHost.startActivityTracking(this);
	}
}
