/*
 * Shows the network name, key and encryption type of one Wi-Fi band, read from SharedPreferences,
 * and lets the user change them through dialogs. Accepted values are handed to a RouterClient on a
 * background thread, saved back to preferences, and followed by WifiUtils.reconnectWifi. The SSID
 * flow runs CambiarSSIDNew, showSsidDialog, then applySsid. The key flow runs CambiarPSK,
 * showPskDialog, optionally showEncryptionDialog, then applyPassword. A progress dialog stays up
 * until WifiStateReceiver sees the connection restored and refreshes the screen. All steps share
 * dialogView and encryptionIndex, whose meaning depends on the list chosen by the stored model and
 * firmware.
 */
package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.conexiones.lists.RouterSecurityAdapter;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

public class AVConfiguraTuRedActivity extends FragmentActivity{
	
	/**
	 * Labels for the 2.4 GHz encryption choices, loaded in onCreate. When the stored model is the
	 * keyword model described at encryptionNamesMitrastar, onCreate replaces this array with that
	 * one. Every later label lookup with encryptionIndex therefore uses the list that matches the
	 * index mapping for the model.
	 */
	private String[] encryptionNames;
	private String[] encryptionNames5ghz;
	private String[] encryptionNamesAmper;
	/**
	 * Loaded only when the lowercased "modelo" contains the model keyword that every model branch
	 * in this class tests; for other models it stays null, and every read of it sits behind the
	 * same test. With firmware "es_b23" it comes from the default array; with any other firmware
	 * it comes from a separate array whose indices the code reads as 0 WPA AES, 1 WPA mixto, 2 WPA
	 * nuevo, 3 WEP and 4 open.
	 */
	private String[] encryptionNamesMitrastar;
	/**
	 * Current encryption choice as a position in the list in use. Default and es_b23 mapping:
	 * stored text containing "wpa mixto" gives 1, "wpa aes" gives 0, "wep" gives 2, anything else
	 * gives 3. Other-firmware mapping: mixto 1, aes 0, wep 3, "wpa nuevo" 2, else 4. It is written
	 * by onCreate, showPskDialog, the encryption list and its Cancel button, and
	 * WifiStateReceiver, and read by applyPassword's worker thread.
	 */
	private int encryptionIndex;
	
	private TextView ssidView;
	private TextView passwordView;
	private TextView encryptionView;
	
	/**
	 * Holds ssid/ssid5ghz, password1/password5ghz and cifrado/cifrado5ghz for each band, plus
	 * "modelo" and "firmware", which choose the encryption list and every per-model branch in this
	 * class.
	 */
	SharedPreferences prefs;
	/**
	 * Created anew by each apply. WifiStateReceiver or the error path dismisses it, and that
	 * dismissal fires the listener that shows the result alert.
	 */
	private ProgressDialog progressDialog;
	
	private WifiManager wifiManager;
	
	/**
	 * View of the most recently inflated SSID or key dialog. applySsid, applyPassword,
	 * showStrength and showEncryptionDialog find their widgets through it, so they act on
	 * whichever dialog was opened last.
	 */
	private View dialogView;
	private AlertDialog dialog;
	private AlertDialog infoDialog;
	
	/**
	 * Gates the SSID and key dialogs; nothing in this class sets it to false.
	 */
	private boolean changesEnabled = true;
	@SuppressWarnings("unused")
	private boolean autoApply = false;
	
	/**
	 * Band shown on this screen, taken from the "is_5ghz" extra. It picks which preference keys
	 * are displayed and refreshed, and which band the dialogs open for.
	 */
	boolean is5ghz = false;
	
	@SuppressWarnings("unused")
	private boolean dirty = false;
	@SuppressWarnings("unused")
	private boolean visible = true;
	
	/**
	 * Locks portrait, keeps the screen on, enables the up arrow, loads the encryption lists, and
	 * fills the name, key and encryption views from the preferences of the band in the intent.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.configura_tu_red);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    getActionBar().setDisplayHomeAsUpEnabled(true);		
		prefs = this.getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);
		encryptionNames = getResources().getStringArray(R.array.routerchangepsk_array_encryption);
		encryptionNames5ghz = getResources().getStringArray(R.array.routerchangepsk_array_encryption5ghz);
		encryptionNamesAmper = getResources().getStringArray(R.array.routerchangepsk_array_encryptionamper);
		
		// The two branches differ only in firmware. "es_b23" reuses the default array resource,
		// while any other firmware loads the five-choice array.
		if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) {		
			encryptionNamesMitrastar = getResources().getStringArray(R.array.routerchangepsk_array_encryption);
		}else if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) {
			encryptionNamesMitrastar = getResources().getStringArray(R.array.routerchangepsk_array_encryption_mitrastar);
		}
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		ssidView = (TextView) findViewById(R.id.textView3);
		passwordView = (TextView) findViewById(R.id.editText1);
		encryptionView = (TextView) findViewById(R.id.cifrado);
		
		// A missing extra means 2.4 GHz.
		is5ghz = getIntent().getBooleanExtra("is_5ghz", false);
		if (is5ghz == false) {
	        // The regex strips one pair of surrounding quotes, so a stored "\"Casa\"" shows as
	        // Casa. A missing key leaves the layout's text.
	        if (prefs.contains("ssid")) {
	        	((TextView)findViewById(R.id.textView3)).setText(prefs.getString("ssid", "").replaceAll("^\"(.*)\"$", "$1"));
	        }	        
			// An empty stored key shows the placeholder "Sin password", and a missing key clears
			// the field. The 5 GHz branch below has no else, so a missing password5ghz keeps the
			// layout text.
			if (prefs.contains("password1")) {
				((TextView)findViewById(R.id.editText1)).setText(prefs.getString("password1", "").equalsIgnoreCase("") ? "Sin password": prefs.getString("password1", ""));	        			
			} else {
				((TextView)findViewById(R.id.editText1)).setText("");	        			
			}
		} else { // is5ghz
	        if (prefs.contains("ssid5ghz")) {
	        	((TextView)findViewById(R.id.textView3)).setText(prefs.getString("ssid5ghz", "").replaceAll("^\"(.*)\"$", "$1"));
	        }
	        if (prefs.contains("password5ghz")) {
	        	((TextView)findViewById(R.id.editText1)).setText(prefs.getString("password5ghz", "").equalsIgnoreCase("") ? "Sin password": prefs.getString("password5ghz", ""));
			}
		}
		
		passwordView.setText(passwordView.getText().toString());

		// The band's stored encryption text is mapped to encryptionIndex in passes. The default
		// pass runs first, then a model pass overwrites it when its test matches. For example,
		// stored "WPA NUEVO" gives 3 in the default pass and 2 in the other-firmware pass.
		String encryption = "";
		if (is5ghz == false) {
        	encryption = prefs.getString("cifrado", "");
		} else {
        	encryption = prefs.getString("cifrado5ghz", "");
		}
        if (encryption.toLowerCase().contains("wpa mixto")) {
        	encryptionIndex = 1;
        } else if (encryption.toLowerCase().contains("wpa aes")) {
        	encryptionIndex = 0;        	
        } else if (encryption.toLowerCase().contains("wep")) {
        	encryptionIndex = 2;
        } else {
        	encryptionIndex = 3;
        }
        
		
		 // A model containing "mitrastar" in any case swaps the list here, as the index branches
		 // below match it.
		 if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) {
	        	encryptionNames = encryptionNamesMitrastar;
		 }
		
		if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar, other firmware
	        if (encryption.toLowerCase().contains("wpa mixto")) {
	        	encryptionIndex = 1;
	        } else if (encryption.toLowerCase().contains("wpa aes")) {
	        	encryptionIndex = 0;        	
	        } else if (encryption.toLowerCase().contains("wep")) {
	        	encryptionIndex = 3;
	        }else if (encryption.toLowerCase().contains("wpa nuevo")) {
	        	encryptionIndex = 2;
	        }else {
	        	encryptionIndex = 4;
	        }
		}
		 // For es_b23 firmware, the list comes from the default array resource and the mapping is
		 // the same as the default pass.
		 if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) {
	        	encryptionNames = encryptionNamesMitrastar;
	    }
		if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar B23
	        if (encryption.toLowerCase().contains("wpa mixto")) {
	        	encryptionIndex = 1;
	        } else if (encryption.toLowerCase().contains("wpa aes")) {
	        	encryptionIndex = 0;        	
	        } else if (encryption.toLowerCase().contains("wep")) {
	        	encryptionIndex = 2;
	        } else {
	        	encryptionIndex = 3;
	        }
		}

        // Only the other-firmware pass produces index 4, and it also swaps in the matching list,
        // so the lookup pairs each index with its own list.
        encryptionView.setText(encryptionNames[encryptionIndex]);
        ssidView.setText(ssidView.getText().toString());
        
	}
	
	/**
	 * Returns true without inflating a menu, so the action bar shows no items besides the up
	 * arrow.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate acts as Back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
	
    // Show the change SSID dialog
	public void CambiarSSID(View v) {
		if (changesEnabled == true) {
			showSsidDialog(false);
		}
	}
	
	// Show the change 5ghz SSID dialog
	public void CambiarSSID5ghz(View v) {
		if (changesEnabled == true) {
			showSsidDialog(true);
		}
	}
	
	/**
	 * Entry point for the name change. It counts the click, then opens the dialog for this
	 * screen's band; v is not used.
	 */
	public void CambiarSSIDNew(View v){
		StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
		if (is5ghz == false) {
			CambiarSSID(v);
		} else{
			CambiarSSID5ghz(v);
		}
	}
	
	/**
	 * Replaces dialog and dialogView with a new SSID dialog prefilled with the name shown on
	 * screen. Accept calls applySsid with "0" for 2.4 GHz or "1" for 5 GHz, and applySsid reads
	 * the input through dialogView. Cancel only dismisses.
	 */
	private void showSsidDialog(final boolean fiveGhz) {
		
		StatsTracker.getInstance(AVConfiguraTuRedActivity.this).sendEvent("12");
		
		dialogView = getLayoutInflater().inflate(R.layout.activity_router_change_ssid, null);
		dialog = new AlertDialog.Builder(AVConfiguraTuRedActivity.this).setView(dialogView).create();
		dialog.show();
		
		final EditText e = (EditText) dialogView.findViewById(R.id.editText1);
		
		Button cancelButton = (Button) dialogView.findViewById(R.id.RouterChangeSsidActivityButtonCancel);
		Button applyButton = (Button) dialogView.findViewById(R.id.RouterChangeSsidActivityButtonAccept);
		
		e.setText(((TextView)findViewById(R.id.textView3)).getText().toString());
		e.setHint(((TextView)findViewById(R.id.textView3)).getText().toString());
		e.setSelection(((e.getText().length())));
		// Limits the name to 32 characters of input.
		e.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
		
        e.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				e.setError(null);	
				// Spaces are removed as they are typed. When the text has any, it is replaced
				// without them and the cursor moves to the end. That setText re-enters this
				// listener, which then finds no spaces and stops. For example, typing "Mi Red"
				// yields "MiRed".
				String replace = arg0.toString().replaceAll(" ","");
				
				if (!arg0.toString().equals(replace)) {	
				e.setText(replace);
				e.setSelection(replace.length());
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				dialog.dismiss();
			}
		});
		
		applyButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				if (fiveGhz == false) {
					applySsid("0");
				} else {
					applySsid("1");
				}
			}
		});
	}
	
	// Apply the new SSID
	private void applySsid(final String band) {
		
		// Checks run in order: an empty name first, then WifiUtils.isValidSsid, each setting an
		// error on the field and keeping the dialog open. A valid name equal to the stored one for
		// the band does nothing, and the dialog stays open.
		final EditText input = (EditText) dialogView.findViewById(R.id.editText1);  
		if (input.getText().toString().length() <= 0) {
			input.setError("Debes introducir un nombre para la red Wifi.");
		} else if (!WifiUtils.isValidSsid(input.getText().toString())) {
			input.setError("Tu nombre Wifi tiene caracteres no válidos.");
		} else {
			
			if (!input.getText().toString().equals(prefs.getString((band.equals("1") ? "ssid5ghz" : "ssid"), ""))) {

				dialog.dismiss();		
				
				// The progress dialog cannot be cancelled by the user; it stays until
				// WifiStateReceiver or the catch block below dismisses it.
				progressDialog = new ProgressDialog(AVConfiguraTuRedActivity.this);
				progressDialog.setMessage("Aplicando cambios");
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				// Router work and the one-second wait run off the UI thread, and every UI change
				// from here goes through runOnUiThread.
				new Thread(new Runnable() {			
					public void run() {
						
						try {
							
							String nuevoValor = WifiUtils.urlEncode(input.getText().toString());
							// The URL-encoded name from WifiUtils.urlEncode is rebuilt as a String
							// from its bytes read as UTF-8 before it is sent.
							String strToSet = new String(nuevoValor.getBytes(), "UTF-8");
							
							// An empty current SSID counts as no Wi-Fi connection. The thrown
							// exception jumps to the catch block, which closes the progress dialog
							// and shows the no-connection toast.
							if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
								throw new NullPointerException();
							}
							
							// Hands the encoded name and band to a new RouterClient with the
							// number 6; the object is not kept.
							new RouterClient(AVConfiguraTuRedActivity.this, 6, new String[]{strToSet, band});
							// The listener is attached after the send, so the result alert appears
							// when the progress dialog is later dismissed, normally by
							// WifiStateReceiver once Wi-Fi is back.
							progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								public void onDismiss(DialogInterface dialog) {
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											AlertDialog d = new AlertDialog.Builder(AVConfiguraTuRedActivity.this).create();
											d.setMessage("Has cambiado los parámetros de tu Wifi. Ten en cuenta que los datos y el código QR de la etiqueta del router ya no son válidos y que deberás usar los nuevos en todos los dispositivos.");
											d.getWindow().getAttributes().gravity=Gravity.CENTER;
											StatsTracker.getInstance(AVConfiguraTuRedActivity.this).sendEvent("13");
											d.setCancelable(true);
											d.setCanceledOnTouchOutside(true);
											
											try {
												d.show();												
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
								
							});
							Thread.sleep(1000);
							
							// Saves the typed name, or the hint if the field is empty; applySsid
							// already rejected an empty field before starting this thread.
							String param = TextUtils.isEmpty(input.getText()) ? input.getHint().toString() : input.getText().toString();
							
							Editor editor = prefs.edit();
							if (band.equals("0")) {
								editor.putString("ssid", param);
							} else {
								editor.putString("ssid5ghz", param);
							}
							// commit writes synchronously, so the new name is stored before
							// reconnectWifi runs and before WifiStateReceiver reads it back into
							// the screen.
							editor.commit();
							
							// A fresh WifiStateReceiver is passed on each apply; it unregisters
							// itself once the connection completes.
							WifiUtils.reconnectWifi(AVConfiguraTuRedActivity.this, new WifiStateReceiver(), prefs);
							
						} catch (Exception e) {
							// Any failure ends here, including the empty-SSID signal. The progress
							// dialog closes and a long toast reports no Wi-Fi connection, while
							// the inner try keeps a failing dismissal from escaping.
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										progressDialog.dismiss();
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(AVConfiguraTuRedActivity.this,"No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
											}
										});
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							
						}
					}			
				}).start();	
			}
		}
	
	}
	
	// Show the change password dialog
	public void CambiarPSK(View v) {
		
		// Unlike the SSID entry, this counts the click before checking changesEnabled, then opens
		// the key dialog for this screen's band.
		StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
		
		if (changesEnabled == true) {
			if (is5ghz == false) {			
				showPskDialog(false);
			} else {
				showPskDialog(true);
			}
		}
	}
	
	/**
	 * Opens the key dialog prefilled from the main screen's key text. It rebuilds encryptionIndex
	 * from stored preferences and sets the hint message, the "n/13" counter and the strength label
	 * for that choice. Tapping the encryption row opens showEncryptionDialog, which edits the same
	 * encryptionIndex. Accept validates the input and calls applyPassword.
	 */
	private void showPskDialog(final boolean fiveGhz) {
		
		dialogView = getLayoutInflater().inflate(R.layout.activity_router_change_psk, null);
		dialog = new AlertDialog.Builder(AVConfiguraTuRedActivity.this).setView(dialogView).create();
		dialog.show();
		
		final EditText e = (EditText) dialogView.findViewById(R.id.editText1);
		ImageView eye = (ImageView) dialogView.findViewById(R.id.imageView2);
		final LinearLayout layoutEncryption = (LinearLayout) dialogView.findViewById(R.id.linearLayout1);
		final TextView encryption = (TextView) dialogView.findViewById(R.id.textView1);
		
		Button cancelButton = (Button) dialogView.findViewById(R.id.RouterChangePskButtonCancel);
		Button applyButton = (Button) dialogView.findViewById(R.id.RouterChangePskButtonAccept);
		
		// The main screen text can be the "Sin password" placeholder, in which case that
		// placeholder is prefilled and rated too.
		final String text = ((TextView)findViewById(R.id.editText1)).getText().toString();
		final TextView msg = (TextView) dialogView.findViewById(R.id.msg);
		final TextView counter = (TextView) dialogView.findViewById(R.id.counter);
		
		e.setText(text);
		e.setHint(text);
		
		// Any unsaved choice from an earlier dialog is dropped, because the index is rebuilt from
		// the stored text with the same passes as onCreate. For example, stored "WEP" gives 2, or
		// 3 with other firmware.
		String encryptionInactive = "";
		if (fiveGhz == false) {
        	encryptionInactive = prefs.getString("cifrado", "");
		} else {
        	encryptionInactive = prefs.getString("cifrado5ghz", "");
		}
		
        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
        	encryptionIndex = 1;
        } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
        	encryptionIndex = 0;        	
        } else if (encryptionInactive.toLowerCase().contains("wep")) {
        	encryptionIndex = 2;
        } else {
        	encryptionIndex = 3;
        }
        
		if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar, other firmware
	        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
	        	encryptionIndex = 1;
	        } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
	        	encryptionIndex = 0;        	
	        } else if (encryptionInactive.toLowerCase().contains("wep")) {
	        	encryptionIndex = 3;
	        }else if (encryptionInactive.toLowerCase().contains("wpa nuevo")) {
	        	encryptionIndex = 2;
	        }else {
	        	encryptionIndex = 4;
	        }
		}
		
		if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar B23
	        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
	        	encryptionIndex = 1;
	        } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
	        	encryptionIndex = 0;        	
	        } else if (encryptionInactive.toLowerCase().contains("wep")) {
	        	encryptionIndex = 2;
	        } else {
	        	encryptionIndex = 3;
	        }
		}

        
        encryption.setText(encryptionNames[encryptionIndex]);
		
        e.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				e.setError(null);		
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
				// Strips spaces the same way as the SSID field, but here in afterTextChanged. The
				// strength label, hint, counter and message then follow the current text.
				String replace = arg0.toString().replaceAll(" ","");
				
				if (!arg0.toString().equals(replace)) {	
				e.setText(replace);
				e.setSelection(replace.length());
				}
				
				showStrength(WifiUtils.passwordStrength(e.getText().toString()));

				// The hint copies the current text, so clearing the field clears the hint as well.
				e.setHint(e.getText().toString());
				
				// The counter is refreshed only for the WEP choice of each list (index 3 for other
				// firmware, 2 otherwise) and not at length 14. For example, 9 characters with WEP
				// show "9/13".
				if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && (encryptionIndex == 3) && e.getText().length() != 14){
				counter.setText(Integer.toString(arg0.length()) + "/13");
				} else if ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 2) && e.getText().length() != 14){
				counter.setText(Integer.toString(arg0.length()) + "/13");
				} else if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && encryptionIndex == 2 && e.getText().length() != 14) {
					 counter.setText(Integer.toString(arg0.length()) + "/13");
				} 
				
				// Information text 1 goes with the WPA choices, which are 0 and 1, plus 2 in the
				// other-firmware list. Text 2 goes with WEP; in the default and es_b23 cases it is
				// only set while the field is empty.
				if (encryptionIndex == 0 || encryptionIndex == 1 || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 2) ||
						(prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 0) || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 1)) {
					msg.setGravity(Gravity.LEFT);
		    		msg.setText(R.string.routerchangepsk_edittext_information1);
				} else {
					if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && (encryptionIndex == 3)) {
						msg.setGravity(Gravity.LEFT);
						msg.setText(R.string.routerchangepsk_edittext_information2);
					} else if ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 2 && e.getText().length() == 0)) { 
					    			msg.setGravity(Gravity.LEFT);
					    			msg.setText(R.string.routerchangepsk_edittext_information2);
					 	}
					else if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && (encryptionIndex == 2 && e.getText().length() == 0)) {
						   msg.setGravity(Gravity.LEFT);
						   msg.setText(R.string.routerchangepsk_edittext_information2);
					   }
				}
			}
		});
		
        // The keyboard's Done action is consumed while fewer than 8 characters are typed, so it
        // does nothing then; otherwise default handling runs.
        e.setOnEditorActionListener(new EditText.OnEditorActionListener() {	
			        
					@Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			            if (actionId == EditorInfo.IME_ACTION_DONE) {
			            	
			            	if (((EditText)v).getText().length() < 8) {
			            		return true;
			            	}
			            }
			            return false;
			        }
				});
        
		// Initial counter: for the WEP choice it shows the current length unless that length is
		// 14, and for anything else it is hidden. Applying a choice in showEncryptionDialog can
		// show it again.
		if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && (encryptionIndex == 3) && e.getText().length() != 14){
		counter.setText(Integer.toString(e.length()) + "/13");
		} else if ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 2) && e.getText().length() != 14){
		counter.setText(Integer.toString(e.length()) + "/13");
		} else if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && encryptionIndex == 2 && e.getText().length() != 14) {
			 counter.setText(Integer.toString(e.length()) + "/13");
		} else {
			counter.setVisibility(View.INVISIBLE);
		}
		// Initial message, chosen by the same rules as the watcher, except that the default WEP
		// case shows text 2 whatever the length.
		if (encryptionIndex == 0 || encryptionIndex == 1 || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 2) ||
				(prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 0) || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 1)) {
			msg.setGravity(Gravity.LEFT);
    		msg.setText(R.string.routerchangepsk_edittext_information1);
		} else {
			if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && (encryptionIndex == 3)) {
				msg.setGravity(Gravity.LEFT);
				msg.setText(R.string.routerchangepsk_edittext_information2);
			} else if ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 2)) {
				msg.setGravity(Gravity.LEFT);
				msg.setText(R.string.routerchangepsk_edittext_information2);
			} else if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && (encryptionIndex == 2 && e.getText().length() == 0)) {
				msg.setGravity(Gravity.LEFT);
		   		msg.setText(R.string.routerchangepsk_edittext_information2);
			}
		}
		
		e.setSelection(e.getText().length());
		
		// Rates the prefilled text; showStrength turns the WifiUtils score into one of three
		// labels.
		showStrength(WifiUtils.passwordStrength(text));

		// Limits typed input to 63 characters.
		e.setFilters(new InputFilter[] {new InputFilter.LengthFilter(63)});
		
		e.setError(null);
		
		// The open choice (index 4 with other firmware, 3 otherwise) empties and disables the
		// field, so no key is edited.
		if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 4) || (!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 3) ||
				(prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 3)) {
			e.setHint("");
			e.setText("");
			e.setEnabled(false);
		}
		
		layoutEncryption.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				showEncryptionDialog(fiveGhz);
			}
		});
				
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				dialog.dismiss();
			}
		});
		// Accept runs its checks in order. First, the WPA choices need at least 8 characters.
		// Next, the WEP position (2) is refused for models whose lowercased name contains the
		// keyword that selects encryptionNamesAmper. Then WEP needs exactly 13 characters.
		// Finally, WifiUtils.isValidPassword checks indices below 3. The first failure sets an
		// error or a toast and keeps the dialog open. For example, "abc" with WPA AES shows
		// "Introduce al menos 8 caracteres".
		applyButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				String encryptionInactive = "";
				final EditText input = (EditText) dialogView.findViewById(R.id.editText1);
				if (((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 2) || (encryptionIndex == 0) || (encryptionIndex == 1) || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 0) || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 1)) && input.getText().length() < 8) {
					input.setError("Introduce al menos 8 caracteres");
				} else if ((prefs.getString("modelo", "").toLowerCase().contains("amper") && encryptionIndex == 2)) { 
							Toast.makeText(AVConfiguraTuRedActivity.this, "Esta opción no está disponible para este router.",Toast.LENGTH_SHORT). show (); 
					} else if (((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && (encryptionIndex == 3) && input.getText().length() != 13) || ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 2) && input.getText().length() != 13) || ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) && encryptionIndex == 2 && input.getText().length() != 13)) {
					input.setError("Introduce 13 caracteres");
			} else if (encryptionIndex < 3 && !WifiUtils.isValidPassword(e.getText().toString(), encryptionIndex)){
						input.setError("Tu clave Wifi tiene caracteres no válidos.");		
				} else {
					// When the key equals the stored one for the band, the router is called only
					// if the chosen encryption differs from the stored text mapped by the same
					// passes, and the dialog closes either way. For example, stored "WPA AES" with
					// index 1 chosen resends the same key with WPA mixto.
					if (e.getText().toString().equals(prefs.getString((fiveGhz == false ? "password1" : "password5ghz"), ""))) {
						if (fiveGhz == false) {
							encryptionInactive = prefs.getString("cifrado", "");
						} else {
							encryptionInactive = prefs.getString("cifrado5ghz", "");
						}
						int encryptionInactiveIndex = 0;
				        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
				        	encryptionInactiveIndex = 1;
				        } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
				           	encryptionInactiveIndex = 0;        	
				        } else if (encryptionInactive.toLowerCase().contains("wep")) {
				           	encryptionInactiveIndex = 2;        	
				        } else {
				        	encryptionInactiveIndex = 3;
				        }
				        if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar, other firmware
				        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
				        	encryptionInactiveIndex = 1;
			        	} else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
				           	encryptionInactiveIndex = 0;        	
				        } else if (encryptionInactive.toLowerCase().contains("wep")) {
				           	encryptionInactiveIndex = 3;        	
				        } else if (encryptionInactive.toLowerCase().contains("wpa nuevo")) {
				        	encryptionInactiveIndex = 2;
				        } else {
				        	encryptionInactiveIndex = 4;
				        }
				        }
				        
				        if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar B23
				        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
				        	encryptionInactiveIndex = 1;
				        } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
				           	encryptionInactiveIndex = 0;        	
				        } else if (encryptionInactive.toLowerCase().contains("wep")) {
				           	encryptionInactiveIndex = 2;        	
				        } else {
				        	encryptionInactiveIndex = 3;
				        }	
				        }
						if (encryptionInactiveIndex != encryptionIndex) {
							if (fiveGhz == false) {
								applyPassword("0");
							} else {
								applyPassword("1");
					}
				}
				
				dialog.dismiss();
				
					} else { // El nuevo pass es diferente al que ya está en prefs
						// A changed key is always applied with the current encryptionIndex, then
						// the dialog closes.
						if (fiveGhz == false) {
							applyPassword("0");
						} else {
							applyPassword("1");
						}
						dialog.dismiss();
				}
			}
			}
		});
	}
	
	// Show the encryption choosing dialog to the user
	private void showEncryptionDialog(final boolean fiveGhz) {
		
    	// Runs inside the open key dialog and finds its label, field, message and counter through
    	// dialogView, so it must be called while that dialog is the latest. A tapped row updates
    	// encryptionIndex at once. Cancel restores the index from preferences, and Apply updates
    	// the key dialog's widgets.
    	final TextView encryption = (TextView) dialogView.findViewById(R.id.textView1);
    	final EditText e = (EditText) dialogView.findViewById(R.id.editText1);
    	final TextView msg = (TextView) dialogView.findViewById(R.id.msg);
    	final TextView counter = (TextView) dialogView.findViewById(R.id.counter);
    	
		View securityView = getLayoutInflater().inflate(R.layout.activity_router_information_security, null);
		infoDialog = new AlertDialog.Builder(AVConfiguraTuRedActivity.this).setView(securityView).create();
		infoDialog.show();
		
		ListView listView = (ListView) securityView.findViewById(R.id.RouterInformationListView);
		Button cancelButton = (Button) securityView.findViewById(R.id.RouterInformationButtonCancel);
		Button applyButton = (Button) securityView.findViewById(R.id.RotuerInformationButtonApply);
		
		// The 5 GHz list is used as is. For 2.4 GHz, the model can swap in encryptionNamesAmper,
		// using an exact match on the raw model string, or encryptionNamesMitrastar, using the
		// lowercase contains test.
		String[] names = (fiveGhz == false ? encryptionNames : encryptionNames5ghz);
		
		if (fiveGhz == false) {
			if (prefs.getString("modelo", "").equals("amper")) {
				names = encryptionNamesAmper;
			}
			
	        if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) {// MiTraStar, other firmware
	        	names =  encryptionNamesMitrastar;
	        }
	        
	        if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) {// MiTraStar B23
	        	names =  encryptionNamesMitrastar;
	        }
		}
		
		final RouterSecurityAdapter adapter = new RouterSecurityAdapter(AVConfiguraTuRedActivity.this, names);
		listView.setDivider(null);
		// Highlights the current choice. The row equals encryptionIndex except for the open entry,
		// which the next lines move to row 2 or row 1.
		adapter.setSelected(encryptionIndex);
		// The open network entry sits at another position in the Amper and 5 GHz lists
		if (prefs.getString("modelo", "").equals("amper") && encryptionIndex== 3) {
			adapter.setSelected(2);
		} else if (fiveGhz == true && encryptionIndex == 3) {
			adapter.setSelected(1);
		}
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the tapped row back to encryptionIndex. In the 5 GHz list row 1 means open
				// (3), and with encryptionNamesAmper row 2 means open (3). For example, tapping
				// row 1 on 5 GHz sets 3. The adapter keeps the raw row as its selection.
				encryptionIndex = position;
				if (fiveGhz == true && encryptionIndex == 1) {
					encryptionIndex = 3;
				}							
				if (prefs.getString("modelo", "").equals("amper") && encryptionIndex == 2) {
					encryptionIndex = 3;
				}
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				infoDialog.dismiss();
				
				// Undoes any row tapped in this dialog by recomputing encryptionIndex from the
				// stored text, then resets the key dialog's label to match.
				String encryptionInactive = "";
				if (fiveGhz == false) {
					encryptionInactive = prefs.getString("cifrado", "");
				} else {
					encryptionInactive = prefs.getString("cifrado5ghz", "");
				}
		         if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
		           	encryptionIndex = 1;
		         } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
		           	encryptionIndex = 0;        	
		         } else if (encryptionInactive.toLowerCase().contains("wep")) {
		           	encryptionIndex = 2;        	
		         } else {
		           	encryptionIndex = 3;
		         }
		         if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar, other firmware
				        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
				        	encryptionIndex = 1;
				        } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
				           	encryptionIndex = 0;        	
				        } else if (encryptionInactive.toLowerCase().contains("wep")) {
				           	encryptionIndex = 3;        	
				        } else if (encryptionInactive.toLowerCase().contains("wpa nuevo")) {
				        	encryptionIndex = 2;
				        } else {
				           	encryptionIndex = 4;
				        }
				 }
		         
		         if  (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar B23
				        if (encryptionInactive.toLowerCase().contains("wpa mixto")) {
				        	encryptionIndex = 1;
				        } else if (encryptionInactive.toLowerCase().contains("wpa aes")) {
				           	encryptionIndex = 0;        	
				        } else if (encryptionInactive.toLowerCase().contains("wep")) {
				           	encryptionIndex = 2;        	
				        } else {
				           	encryptionIndex = 3;
				        }
				 }
		         
		         encryption.setText(encryptionNames[encryptionIndex]);
				}
			});
		
		applyButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				StatsTracker.getInstance(AVConfiguraTuRedActivity.this).countClick();
				
				infoDialog.dismiss();
				// Shows the chosen label in the key dialog. The open choice disables the field and
				// hides the message, counter and error; any other choice re-enables them. The
				// disabled field keeps its text here.
				encryption.setText(encryptionNames[encryptionIndex]);
				if ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 3) || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 4) ||
						(prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 3)) {
					e.setEnabled(false);
					msg.setVisibility(View.INVISIBLE);
					counter.setVisibility(View.INVISIBLE);
					e.setError(null);
				} else {
					e.setEnabled(true);
					msg.setVisibility(View.VISIBLE);
					counter.setVisibility(View.VISIBLE);
				}
				// The WPA choices show text 1 and hide the counter. WEP shows text 2 and the
				// counter with the current length, for example "5/13".
				if (encryptionIndex == 0 || encryptionIndex == 1 || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex==2) ||
						(prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 0) || 
						(prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 1)) {
							msg.setGravity(Gravity.LEFT);
				    		msg.setText(R.string.routerchangepsk_edittext_information1);
				    		counter.setVisibility(View.INVISIBLE);
				} else {
					if ((prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 3) || (!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 2) || (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 2)) {
						msg.setGravity(Gravity.LEFT);
						msg.setText(R.string.routerchangepsk_edittext_information2);
						counter.setText(Integer.toString(e.length()) + "/13");
					}
				}
			}
		});
	}
	
	// Shows a visual indicator depending of how secure a password is
	private void showStrength(int strength) {
		// Finds its label through dialogView, so it only works while the key dialog is the latest.
		// Scores 0 and 1 share the first label on red, 2 gives the second on amber and 3 the third
		// on green; any other score leaves the label unchanged.
		TextView security = (TextView) dialogView.findViewById(R.id.textView4);
		
		switch(strength) {
		case 0: {
			security.setText((getResources().getStringArray(R.array.routerchangepsk_array_strenght))[0]);
			security.setBackgroundResource(R.color.info_red_movistar);
			break;
		}
		case 1: {
			security.setText((getResources().getStringArray(R.array.routerchangepsk_array_strenght))[0]);
			security.setBackgroundResource(R.color.info_red_movistar);
			break;
		}
		case 2: {
			security.setText((getResources().getStringArray(R.array.routerchangepsk_array_strenght))[1]);
			security.setBackgroundResource(R.color.info_amber_movistar);
			break;
		}
		case 3: {
			security.setText((getResources().getStringArray(R.array.routerchangepsk_array_strenght))[2]);
			security.setBackgroundResource(R.color.info_green_movistar);
			break;
		}
		default:
			break;
		}
	}
		
	// Apply the new password and encryption in the router and refresh the UI
	private void applyPassword(final String band) {
		
		// Proceeds only if the field or its hint has text, or the open choice is selected. It then
		// shows a progress dialog and does the router call, the wait, the save and the reconnect
		// on a worker thread that reads the value from the field's tag.
		final EditText e = (EditText) dialogView.findViewById(R.id.editText1);
		if (e.getText().toString().length() > 0 || e.getHint().toString().length() > 0
				|| (!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex == 3)
				|| (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 4)
				|| (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex == 3)) {
			
			StatsTracker.getInstance(AVConfiguraTuRedActivity.this).sendEvent("16");
			
			progressDialog = new ProgressDialog(AVConfiguraTuRedActivity.this);
			progressDialog.setMessage("Aplicando cambios");
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			// The value to send is kept in the tag: the typed text or, if empty, the hint
			if (e.getText().toString().length() > 0) {
				e.setTag(e.getText().toString());
			} else if (e.getHint().toString().length() > 0) {
				e.setTag(e.getHint().toString());
			}
			
			new Thread(new Runnable() {			
				public void run() {
					
					try {
						
						String nuevoValor = WifiUtils.urlEncode(e.getTag().toString());
						
						// Picks the RouterClient number and minimum length from encryptionIndex.
						// Other-firmware list: 0, 1 and 2 need 8 characters and use 7, 3 and 20; 3
						// needs 13 and uses 4; 4 sends only the band with 2. Other lists: 0 and 1
						// are the same as above; 2 needs 13 and uses 4; 3 sends only the band with
						// 2.
						if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar, other firmware
							switch (encryptionIndex) {
							case 0:
								if (e.getTag().toString().length() >= 8) {
									// As in applySsid, an empty current SSID throws so that the
									// catch block shows the no-connection toast.
									if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
										throw new NullPointerException();
									}
									new RouterClient(AVConfiguraTuRedActivity.this, 7, new String[]{nuevoValor, band});
									break;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AVConfiguraTuRedActivity.this, "Debe tener 8 o más caracteres", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 1:
								if (e.getTag().toString().length() >= 8) {
									if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
										throw new NullPointerException();
									}
									new RouterClient(AVConfiguraTuRedActivity.this, 3, new String[]{nuevoValor, band});
									break;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AVConfiguraTuRedActivity.this, "Debe tener 8 o más caracteres", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 2:
								if (e.getTag().toString().length() >= 8) {
									if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
										throw new NullPointerException();
									}
									new RouterClient(AVConfiguraTuRedActivity.this, 20, new String[]{nuevoValor, band});
									break;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AVConfiguraTuRedActivity.this, "Debe tener 8 o más caracteres", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 3:
								if (e.getTag().toString().length() >= 13) {
									if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
										throw new NullPointerException();
									}
									new RouterClient(AVConfiguraTuRedActivity.this, 4, new String[]{nuevoValor, band});
									break;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AVConfiguraTuRedActivity.this, "Debe tener 13 caracteres", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 4:
								if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
									throw new NullPointerException();
								}
								new RouterClient(AVConfiguraTuRedActivity.this, 2, new String[]{band});
								break;
							default:
								break;
							}
						} else {
							switch (encryptionIndex) {
							case 0:
								if (e.getTag().toString().length() >= 8) {
									if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
										throw new NullPointerException();
									}
									new RouterClient(AVConfiguraTuRedActivity.this, 7, new String[]{nuevoValor, band});
									break;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AVConfiguraTuRedActivity.this, "Debe tener 8 o más caracteres", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 1:
								if (e.getTag().toString().length() >= 8) {
									if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
										throw new NullPointerException();
									}
									new RouterClient(AVConfiguraTuRedActivity.this, 3, new String[]{nuevoValor, band});
									break;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AVConfiguraTuRedActivity.this, "Debe tener 8 o más caracteres", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 2:
								if (e.getTag().toString().length() >= 13) {
									if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
										throw new NullPointerException();
									}
									new RouterClient(AVConfiguraTuRedActivity.this, 4, new String[]{nuevoValor, band});
									break;
								}
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(AVConfiguraTuRedActivity.this, "Debe tener 13 caracteres", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case 3:
								if (WifiUtils.getCurrentSsid(AVConfiguraTuRedActivity.this).equals("")) {
									throw new NullPointerException();
								}
								new RouterClient(AVConfiguraTuRedActivity.this, 2, new String[]{band});
								break;
							default:
								break;
							}
						}
						
						// Shows the same result alert as the SSID path when WifiStateReceiver
						// later dismisses the progress dialog.
						progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							public void onDismiss(DialogInterface dialog) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AlertDialog d = new AlertDialog.Builder(AVConfiguraTuRedActivity.this).create();
										d.setMessage("Has cambiado los parámetros de tu Wifi. Ten en cuenta que los datos y el código QR de la etiqueta del router ya no son válidos y que deberás usar los nuevos en todos los dispositivos.");
										d.getWindow().getAttributes().gravity=Gravity.CENTER;
										StatsTracker.getInstance(AVConfiguraTuRedActivity.this).sendEvent("16");
										d.setCancelable(true);
										d.setCanceledOnTouchOutside(true);
										
										try {
											d.show();												
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								
							}
							
						});
	                	Thread.sleep(1000);
						
						// The saved key is the typed text, or else the hint, for any choice other
						// than open. The open choice saves an empty string, which the main screen
						// then shows as "Sin password".
						String param;
						if ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex != 3 && !TextUtils.isEmpty(e.getText().toString()))
								|| (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex != 4 && !TextUtils.isEmpty(e.getText().toString()))
								|| (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex != 3 && !TextUtils.isEmpty(e.getText().toString()))) {
							param = e.getText().toString();
						} else if ((!prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && encryptionIndex != 3)
								|| (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex != 4)
								|| (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23") && encryptionIndex != 3)) {
							param = e.getHint().toString();
						} else { // No encryption
							param = "";
						}
						
						// Reverses the index mapping into the saved encryption text; the model
						// pass overwrites the default one. For example, index 2 becomes "WEP" by
						// default but "WPA NUEVO" with other firmware. Reading these strings back
						// lowercased with contains gives the same index, and "abierta" falls to
						// the open fallback.
						String encryption = "";
						if (encryptionIndex == 3) {
							encryption = "abierta";
						} else if (encryptionIndex == 2) {
							encryption = "WEP";
						} else if (encryptionIndex == 1) {
							encryption = "WPA MIXTO";
						} else if (encryptionIndex == 0) {
							encryption = "WPA AES";
						}
						if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar, other firmware
							if (encryptionIndex == 4) {
								encryption = "abierta";
							} else if (encryptionIndex == 3) {
								encryption = "WEP";
							} else if (encryptionIndex == 2) {
								encryption = "WPA NUEVO";
							} else if (encryptionIndex == 1) {
								encryption = "WPA MIXTO";
							} else if (encryptionIndex == 0) {
								encryption = "WPA AES";
							}
						}
						if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar B23
							if (encryptionIndex == 3) {
								encryption = "abierta";
							} else if (encryptionIndex == 2) {
								encryption = "WEP";
							} else if (encryptionIndex == 1) {
								encryption = "WPA MIXTO";
							} else if (encryptionIndex == 0) {
								encryption = "WPA AES";
							}
						}
						Editor editor = prefs.edit();
						if (band.equals("0")) {
							editor.putString("password1", param);
							editor.putString("cifrado", encryption);
						} else {
							editor.putString("password5ghz", param);
							editor.putString("cifrado5ghz", encryption);
						}
						// commit is synchronous, so the receiver reads the new key and encryption
						// from preferences.
						editor.commit();
						
						WifiUtils.reconnectWifi(AVConfiguraTuRedActivity.this, new WifiStateReceiver(), prefs);
						
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									progressDialog.dismiss();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(AVConfiguraTuRedActivity.this,"No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
										}
									});
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
					}
				}			
			}).start();	
		}
	}
	
	
	
	/**
	 * Waits for the reconnection started by WifiUtils.reconnectWifi. On a COMPLETED supplicant
	 * state it starts a thread that loops until WifiUtils.isWifiConnected is true. That thread
	 * then, on the UI thread, dismisses the progress dialog, which fires the result alert, and
	 * reloads the band's name, key and encryption from preferences with the same mapping as
	 * onCreate. Other states are only logged.
	 */
	private class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			
			Log.d("check", "checking wifi state...");
			
			// Uses the WifiManager obtained in onCreate.
			SupplicantState sts = wifiManager.getConnectionInfo().getSupplicantState();
			Log.d("check", "supplicant state: " + sts);
			if (sts.equals(SupplicantState.COMPLETED)) {
				Log.d("check", "wifi enabled and conected");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Spins with no pause until the connection check passes.
						while (WifiUtils.isWifiConnected(context) == false) {
							
						}
						
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									progressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								final TextView ssidNameHolder = (TextView)findViewById(R.id.textView3);
								final TextView ssidPasswordHolder = (TextView)findViewById(R.id.editText1);
								
								final TextView view = encryptionView;
								
								String encryption = "";
								if (is5ghz == false) {
						        	encryption = prefs.getString("cifrado", "");
								} else {
						        	encryption = prefs.getString("cifrado5ghz", "");
								}
						        if (encryption.toLowerCase().contains("wpa mixto")) {
						        	encryptionIndex = 1;
						        } else if (encryption.toLowerCase().contains("wpa aes")) {
						           	encryptionIndex = 0;        	
						        } else if (encryption.toLowerCase().contains("wep")) {
						           	encryptionIndex = 2;        	
						        } else {
						        	encryptionIndex = 3;
						        }
				        if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("firmware", "").toLowerCase().equals("es_b23")) {
						        if (encryption.toLowerCase().contains("wpa mixto")) {
						        	encryptionIndex = 1;
						        } else if (encryption.toLowerCase().contains("wpa aes")) {
						           	encryptionIndex = 0;        	
						        } else if (encryption.toLowerCase().contains("wep")) {
						           	encryptionIndex = 3;        	
						        } else if (encryption.toLowerCase().contains("wpa nuevo")) {
						        	encryptionIndex = 2;
						        } else {
						           	encryptionIndex = 4;
						        }
				        }
				        if  (prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && prefs.getString("firmware", "").toLowerCase().equals("es_b23")) { // MiTraStar B23
						        if (encryption.toLowerCase().contains("wpa mixto")) {
						        	encryptionIndex = 1;
						        } else if (encryption.toLowerCase().contains("wpa aes")) {
						           	encryptionIndex = 0;        	
						        } else if (encryption.toLowerCase().contains("wep")) {
						           	encryptionIndex = 2;        	
						        } else {
						        	encryptionIndex = 3;
						        }
				        }
						        // The label comes from encryptionNames for either band, the same
						        // list onCreate uses.
						        view.setText(encryptionNames[encryptionIndex]);
						
								if (is5ghz == false) {
							        if (prefs.contains("ssid")) {
							        	((TextView)findViewById(R.id.textView3)).setText(prefs.getString("ssid", "").replaceAll("^\"(.*)\"$", "$1"));
							        }	        
									if (prefs.contains("password1")) {
										((TextView)findViewById(R.id.editText1)).setText(prefs.getString("password1", "").equalsIgnoreCase("")? "Sin password" : prefs.getString("password1", ""));	        			
									} else {
										((TextView)findViewById(R.id.editText1)).setText("");	        			
									}
								} else { // is5ghz
							        if (prefs.contains("ssid5ghz")) {
							        	((TextView)findViewById(R.id.textView3)).setText(prefs.getString("ssid5ghz", "").replaceAll("^\"(.*)\"$", "$1"));
							        }
							        if (prefs.contains("password5ghz")) {
							        	((TextView)findViewById(R.id.editText1)).setText(prefs.getString("password5ghz", "").equalsIgnoreCase("")? "Sin password" : prefs.getString("password5ghz", ""));
									}
								}
								}
						});
						
					}
				}).start();
				// Unregisters right after starting the thread, so later broadcasts do not start
				// another one.
				unregisterReceiver(this);
			} else if (sts.equals(SupplicantState.SCANNING)) {
				Log.d("check", "wifi scanning");
			} else if (sts.equals(SupplicantState.DISCONNECTED)) {
				Log.d("check", "wifi disconnected");
			} else if (sts.equals(SupplicantState.INACTIVE)) {
				Log.d("check", "wifi inactive");
			} else {
				Log.d("check", "wifi connecting");
			}
		}
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)     {
        // Each key event goes to AutomationHost before normal dispatch.
        AutomationHost.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Called after the superclass pause.
        AutomationHost.pauseActivity(this);
    }
 
    @Override
    public void onResume() {
        super.onResume();
        // Called after the superclass resume, on every return to this screen.
        AutomationHost.startActivityTracking(this);
    }
	
}
