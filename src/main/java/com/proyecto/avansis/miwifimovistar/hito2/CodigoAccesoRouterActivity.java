/*
 * Asks for the router's password, stores it encrypted and tries to connect to the router on a
 * worker thread, then opens MainActivity on success. When the saved router model mentions hgu or
 * mitrastar, a dialog pointing to a store listing is shown first, and hgu models get a longer
 * progress message. Accept is reached from the button or the keyboard's Done action: it validates
 * and saves the password, checks that a Wifi SSID exists and calls connectToRouter. A failure
 * whose message contains pass changed shows a wrong-password error, anything else shows a
 * connection error, and both drop the stored password.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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

public class CodigoAccesoRouterActivity extends FragmentActivity {

	private boolean loading = false;
	
	private SharedPreferences preferences;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle salvedInstancedState){
		super.onCreate(salvedInstancedState);
		setContentView(R.layout.activity_codigo_acceso_router);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		preferences = getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);
		// An absent model reads as an empty string, which matches neither check, so no dialog is
		// shown.
		String modelo = preferences.getString("modelo", "");
		//en modelos hgu o mitrastar se muestra el diálogo
		if(modelo.contains("hgu") || modelo.contains("mitrastar")){
			// This check is case-sensitive, while connectToRouter lowercases the model first. A
			// model saved as HGU therefore gets the long progress message but no dialog.
			showCustomDialog();
		}
		
		final EditText edit = (EditText) findViewById(R.id.editText2);
		edit.setSelection(edit.getText().length());
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				edit.setError(null);
			}
			
		});
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	Accept(null);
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
		final ProgressDialog dialog = new ProgressDialog(this);		
		//Lamar al router, por favor espere un momento
		String modelo = preferences.getString("modelo", "");
		//mensaje distinto para modelos hgu
		if(modelo.toLowerCase().contains("hgu")){
			// Example: a model Router-HGU lowercases to router-hgu and gets this longer message. A
			// mitrastar model gets the short one, because only hgu is tested here.
			String mensajeProgressBar = "Accediendo..." +
					"\n¿Sabías que tu nuevo equipo de Fibra reduce el número de equipos necesarios en tu hogar para disfrutar de la mejor experiencia de la Fibra? ¡La última tecnología Wifi, con menos cables y en menos espacio!";
			dialog.setMessage(mensajeProgressBar);
		}else{
			dialog.setMessage("Accediendo al router...");
		}
		dialog.setCancelable(true);
		dialog.show();
		
		// The worker's UI callbacks capture this same editor to remove password_router on failure.
		final SharedPreferences.Editor editor = preferences.edit();
		editor.remove("recargainfo");
		editor.remove("firmware");
		editor.commit();
		
		final Thread mThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Runs the connection off the UI thread. If it returns without throwing, the
					// success path below runs; otherwise control goes to the catch.
					new RouterClient(CodigoAccesoRouterActivity.this, 14, null);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An exception from dismiss is printed and ignored, so it cannot crash
							// the UI thread.
							try {
								dialog.dismiss();
							}catch (Exception e) {
								e.printStackTrace();
							} 
						}
					});
					
					StatsTracker.getInstance(CodigoAccesoRouterActivity.this).sendEvent("8");
					
					Intent intent = new Intent(CodigoAccesoRouterActivity.this, MainActivity.class);
					intent.putExtra("accesorouter", true);
					intent.putExtra("norecargar", true);
					startActivity(intent);
					CodigoAccesoRouterActivity.this.finish();
					
				} catch(final Exception e) {
					//si recibimos una excepión que sea distinta de password incorrecta
					if(e.getMessage() == null || !e.getMessage().contains("pass changed"))
					{
						// The null test runs first, so an exception with no message counts as a
						// connection failure instead of throwing inside the catch. The match uses
						// contains, so any message holding pass changed counts as a wrong
						// password.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {						
								StatsTracker.getInstance(CodigoAccesoRouterActivity.this).sendEvent("10");
								// This inner runnable is posted from the UI thread, so it runs
								// straight away. A connection failure therefore reports event 10
								// and then event 9, while a wrong password reports only event 9.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										StatsTracker.getInstance(CodigoAccesoRouterActivity.this).sendEvent("9");
										
										final EditText editText = (EditText) findViewById(R.id.editText2);
										findViewById(R.id.button1).setVisibility(View.VISIBLE);
										editText.setError("No se ha podido realizar la conexión con el equipo.");
										
										editor.remove("password_router");
										editor.commit();								
									}
								});
							}
						});
					}
					else
					{//password incorrecta
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								StatsTracker.getInstance(CodigoAccesoRouterActivity.this).sendEvent("9");
								
								
								final EditText editText = (EditText) findViewById(R.id.editText2);
								findViewById(R.id.button1).setVisibility(View.VISIBLE);
								editText.setError("Contraseña incorrecta.");
								
								editor.remove("password_router");
								editor.commit();	
							}
						});
					}
					
				}
			}
		});
		
		mThread.start();
	}
	
	public void Accept(View v) {
		
		//Count Click
		StatsTracker.getInstance(this).countClick();
		
		final EditText edit = (EditText) findViewById(R.id.editText2);
        edit.setError(null);
        // Any text with more than spaces passes; the spaces are removed afterwards.
        if(edit.getText().toString().replaceAll(" ", "").length()<1){
        	edit.setError("Tienes que introducir la contraseña para el router.");
        }else{
			// Example: a b with spaces around it has two non-space characters, passes, and is
			// rewritten as ab before encryption; three spaces alone count 0 and show the error.
			edit.setText(edit.getText().toString().replaceAll(" ", ""));
			edit.setSelection(edit.getText().length());
			
			//Encriptar password
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("password_router", RouterUtils.encryptDefault(edit.getText().toString()));
			editor.commit();
			
			try {
				// An empty SSID becomes an exception so it joins any failure of getCurrentSsid, a
				// null result included, in the no-Wifi toast branch instead of connecting.
				if(WifiUtils.getCurrentSsid(CodigoAccesoRouterActivity.this).equals(""))
					throw new NullPointerException();
				connectToRouter();
			} catch(Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CodigoAccesoRouterActivity.this, "No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
					}
				});
			}
        }
		
	}
	
	public void Cancel(View v) {
		
		//Count Click
		StatsTracker.getInstance(this).countClick();
		final Intent intentResult = new Intent(this, InformacionActivity.class);
		// true here marks the router password screen; the first-time access code screen sends
		// false.
		intentResult.putExtra("router_alejandra", true);
		startActivity(intentResult);
	
	}
	/**
	 * Show Custom Dialog.
	 */
	public void showCustomDialog() {
	    Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.custom_dialog);
	    dialog.show();
	
		    Button declineButton = (Button) dialog.findViewById(R.id.btnPlayStore);
		    // A null transformation shows the button label as written, without any caps
		    // transformation the theme may apply.
		    declineButton.setTransformationMethod(null);
		    declineButton.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 try {
		        		    // The market scheme opens the store app. If no app handles it, the
		        		    // ActivityNotFoundException branch opens the same listing on the web.
		        		    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
		        		    startActivity(webIntent);
		        		} catch (ActivityNotFoundException e) {
		        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
		        			startActivity(intent);
		        		}
		            }
		    });
		    
		    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        @Override
		        public void onDismiss(DialogInterface dialog) {
		        	dialog.dismiss();
		        }
		    });
		    
		    return;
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
