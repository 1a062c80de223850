/*
 * Takes the access code typed on the first-time screen, checks it, stores it encrypted in the
 * miWifiMovistar preferences and then tries to reach the router on a worker thread. Pressing Done
 * on the keyboard runs the same path as the accept button: OnAccept validates and saves the code,
 * checks that a Wifi SSID is present and calls connectToRouter. On success the worker opens
 * MainActivity and closes this screen; on failure the UI thread shows an error and drops the
 * stored code. Key events and pause/resume are also reported to AutomationHost.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.MainActivity;
import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.RouterUtils;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

public class CodigoAccesoAppPrimeraVezActivity extends FragmentActivity {

	private boolean loading = false;
	
	private SharedPreferences preferences;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle salvedInstancedState){
		super.onCreate(salvedInstancedState);
		setContentView(R.layout.activity_codigo_acceso_app_primera_vez);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		preferences = getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);
		
		final EditText edit = (EditText) findViewById(R.id.editText1);
		edit.setSelection(edit.getText().length());
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears any error left by a failed attempt as soon as the text changes.
				edit.setError(null);
			}
			
		});
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	OnAccept(null);
		        }
		        return false;
		    }
		});
		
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
	
	private void connectToRouter() {
		// The user can cancel the dialog, but that only hides it; the worker thread keeps running
		// and may still open MainActivity.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Accediendo al router...");
		dialog.setCancelable(true);
		dialog.show();
		
		final SharedPreferences.Editor editor = preferences.edit();
		editor.remove("recargainfo");
		editor.remove("firmware");
		// commit writes synchronously, so both removals are stored before the worker thread
		// starts.
		editor.commit();
		
		final Thread mThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The connection attempt runs here, off the UI thread. Reaching the next
					// statement means it returned without throwing; any exception jumps to the
					// error branch.
					new RouterClient(CodigoAccesoAppPrimeraVezActivity.this, 14, null);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
					
					StatsTracker.getInstance(CodigoAccesoAppPrimeraVezActivity.this).sendEvent("8");
					
					Intent intent = new Intent(CodigoAccesoAppPrimeraVezActivity.this, MainActivity.class);
					intent.putExtra("accesorouter", true);
					intent.putExtra("norecargar", true);
					startActivity(intent);
					CodigoAccesoAppPrimeraVezActivity.this.finish();
					
				} catch(final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							StatsTracker.getInstance(CodigoAccesoAppPrimeraVezActivity.this).sendEvent("9");
							
							final EditText editText = (EditText) findViewById(R.id.editText1);
							findViewById(R.id.button1).setVisibility(View.VISIBLE);
							
							// The two branches cover every case. A message equal to pass changed
							// gives the wrong-password text, and any other message, null included,
							// gives the connection error.
							if(!"pass changed".equals(e.getMessage())) {
								editText.setError("No se puede extablecer\nla conexión con el dispositivo");
							} else if("pass changed".equals(e.getMessage())) {
								editText.setError("Contraseña incorrecta");
							}
							
							// Dropping the stored code means the next attempt must save it again
							// through OnAccept.
							editor.remove("password_router");
							editor.commit();
						}
					});
				}
			}
		});
		
		mThread.start();
	}
	
	public void OnAccept(View v) {
		
		//Count Click
		StatsTracker.getInstance(this).countClick();
		
        final EditText edit = (EditText) findViewById(R.id.editText1);
        edit.setError(null);

        // Length is checked without the spaces, which are removed before the code is stored.
        if(edit.getText().toString().replaceAll(" ", "").length()<4){
        	edit.setError("Tienes que introducir un mínimo de 4 caracteres");
        }else{
			// Example: 12 3 counts 3 characters and shows the error above; 12 34 counts 4, and the
			// field is rewritten as 1234 before it is encrypted.
			edit.setText(edit.getText().toString().replaceAll(" ", ""));
			edit.setSelection(edit.getText().length());
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("password_router", RouterUtils.encryptDefault(edit.getText().toString()));
			// commit is synchronous, so the encrypted code is stored before connectToRouter
			// begins.
			editor.commit();

			try {
				// An empty SSID is turned into an exception so it reaches the same catch as any
				// failure of getCurrentSsid, a null result included. That catch shows the no-Wifi
				// toast instead of connecting.
				if(WifiUtils.getCurrentSsid(CodigoAccesoAppPrimeraVezActivity.this).equals(""))
					throw new NullPointerException();
				connectToRouter();
			} catch(Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CodigoAccesoAppPrimeraVezActivity.this, "No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
					}
				});
			}
        }
	}
	
	public void OnCancel(View v) {
		
		//Count Click
		StatsTracker.getInstance(this).countClick();
		
		final Intent intentResult = new Intent(this, InformacionActivity.class);
		// This screen passes false for router_alejandra; the router password screen passes true to
		// the same activity.
		intentResult.putExtra("router_alejandra", false);
		startActivity(intentResult);
	
	}
	
	public void OnGoToPhoneNumber(View v) {
		startActivity(new Intent(this, NumeroTelefonoFijoActivity.class));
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
		 
		 // Back opens InicioActivity after finishing this screen instead of returning to the
		 // screen below it.
		 finish();
		//Count Click
		StatsTracker.getInstance(this).countClick();
		startActivity(new Intent(this, InicioActivity.class));
	 }
}
