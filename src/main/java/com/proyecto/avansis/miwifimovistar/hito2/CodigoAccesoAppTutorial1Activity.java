/*
 * Shows a tutorial page whose body is built as HTML from five string resources, with a tappable
 * link and a highlighted phrase. Moving forward opens CodigoAccesoAppPrimeraVezActivity and
 * finishes this screen. Back, the home arrow and the back button all go to InicioActivity, and key
 * events and pause/resume are reported to AutomationHost.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.garsavio.android.AutomationHost;

public class CodigoAccesoAppTutorial1Activity extends Activity {
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle salvedInstancedState){
		super.onCreate(salvedInstancedState);
		setContentView(R.layout.activity_codigo_acceso_app_tutorial1);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView tv = (TextView) findViewById(R.id.textView6);
		// Without LinkMovementMethod, the anchor added below would be drawn as a link but would
		// not react to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		String exitportalalejandra_nuevo_texto_concatenado_1 = getResources().getString(R.string.exitportalalejandra_nuevo_texto_concatenado_1);
		String exitportalalejandra_nuevo_texto_concatenado_2 = getResources().getString(R.string.exitportalalejandra_nuevo_texto_concatenado_2);
		String exitportalalejandra_nuevo_texto_concatenado_3 = getResources().getString(R.string.exitportalalejandra_nuevo_texto_concatenado_3);
		String exitportalalejandra_nuevo_texto_concatenado_4 = getResources().getString(R.string.exitportalalejandra_nuevo_texto_concatenado_4);
		String exitportalalejandra_nuevo_texto_concatenado_5 = getResources().getString(R.string.exitportalalejandra_nuevo_texto_concatenado_5);
		
		
		String url = "<a href=" + "http://www.isp.example/particulares/internet/clientes/configuracion-routers/" + ">" +  exitportalalejandra_nuevo_texto_concatenado_2 + " </a>";
		// Parts 1 to 5 are joined in order: part 2 becomes the link text and part 4 is bold and
		// coloured. The resource strings are inserted unescaped, so any markup inside them is
		// interpreted by Html.fromHtml.
		String html2=  exitportalalejandra_nuevo_texto_concatenado_1 + url + exitportalalejandra_nuevo_texto_concatenado_3 + "<b><font color='#005C84'>" +  exitportalalejandra_nuevo_texto_concatenado_4 + " </font></b>" + exitportalalejandra_nuevo_texto_concatenado_5;
		
		tv.setText(Html.fromHtml(html2));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void NextActivity(View v) {
		
		StatsTracker.getInstance(this).countClick();
		
		final Intent intentResult = new Intent(this, CodigoAccesoAppPrimeraVezActivity.class);
		intentResult.putExtra("accesorouter", true);
		startActivity(intentResult);
		// Finishing keeps the tutorial out of the back stack once the access code screen is open.
		CodigoAccesoAppTutorial1Activity.this.finish();
	}
	
	public void backAtivity(View v) {
		onBackPressed();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AutomationHost.dispatchKeyEvent(event);
	    return super.dispatchKeyEvent(event);
	}
	
	 @Override
	 public void onPause(){
	  super.onPause();
	  AutomationHost.pauseActivity(this);
	 }
	 
	 @Override
	 public void onResume(){
	  super.onResume();
	  AutomationHost.startActivityTracking(this);
	 }
	 
	 @Override
	 public void onBackPressed(){
		 
		 finish();
		//Count Click
		StatsTracker.getInstance(this).countClick();
		startActivity(new Intent(this, InicioActivity.class));
	 }
}
