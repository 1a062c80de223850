/*
 * Form for creating a port-forwarding rule for one device whose name, ip, mac and image index
 * arrive as intent string extras. onCreate fills the header through showDeviceInfo, which also
 * stores ip. It then wires watchHintFields, so each empty "to" port shows the matching "from" port
 * as its hint. onAccept validates the fields in order and uses those hints for empty "to" ports.
 * When every check passes, it builds a RouterClient with code 16 on a worker thread and, on
 * success, returns to the previous screen. Validation errors appear on the failing field and are
 * cleared as soon as that field is edited.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

public class PortsActivity extends Activity {

	/**
	 * Set from the "ip" extra by showDeviceInfo during onCreate and read later by onAccept's
	 * worker thread.
	 */
	private String ip;

	private void showDeviceInfo(){
		String dev_name = getIntent().getStringExtra("name");
		ip = getIntent().getStringExtra("ip");
		String mac = getIntent().getStringExtra("mac");

		ImageView im = (ImageView) findViewById(R.id.imageView1);
		// id_image values 0 to 7 select an icon; any other number keeps the layout's image, and a
		// missing or non-numeric extra makes parseInt throw.
		switch(Integer.parseInt(getIntent().getStringExtra("id_image"))){
			case 0:
				im.setImageResource(R.drawable.pc90x90);
				break;
			case 1:
				im.setImageResource(R.drawable.router90x90);
				break;
			case 2:
				im.setImageResource(R.drawable.movil90x90);
				break;
			case 3:
				im.setImageResource(R.drawable.impresora90x90);
				break;
			case 4:
				im.setImageResource(R.drawable.tablet_sinfondo90x90);
				break;
			case 5:
				im.setImageResource(R.drawable.iconotv90);
				break;
			case 6:
				im.setImageResource(R.drawable.iconojuegos90);
				break;
			case 7:
				im.setImageResource(R.drawable.iconoportatil90);
				break;
		}

		TextView tv = (TextView) findViewById(R.id.textView1);
		// Html.fromHtml renders the name in bold; the IP and MAC rows put the label in bold and
		// the value after it.
		tv.setText(Html.fromHtml("<b>" + dev_name + "</b>"));

		tv = (TextView) findViewById(R.id.textView2);
		tv.setText(Html.fromHtml("<b>" + getResources().getString(R.string.ports_label1) + "</b> " + ip));

		tv = (TextView) findViewById(R.id.textView3);
		tv.setText(Html.fromHtml("<b>" + getResources().getString(R.string.ports_label2) + "</b> " + mac));

	}

	/**
	 * editText2 and editText3 hold the destination range, EditText01 and EditText02 the origin
	 * range, and editText1 the rule name.
	 */
	private void watchHintFields(){
		final EditText et = (EditText) findViewById(R.id.editText1);
		final EditText et_dest = (EditText) findViewById(R.id.editText2);
		final EditText et_dest1 = (EditText) findViewById(R.id.editText3);
		final EditText et_orig = (EditText) findViewById(R.id.EditText01);
		final EditText et_orig1 = (EditText) findViewById(R.id.EditText02);

		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// Each afterTextChanged clears the error that onAccept set on that field.
			@Override
			public void afterTextChanged(Editable s) {
				et.setError(null);
			}
		});
		
		// While the destination "to" field is empty, each change to "from" becomes its hint:
		// typing 8080 shows 8080 greyed in "to".
		et_dest.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(et_dest1.getText().length() == 0)
					et_dest1.setHint(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				et_dest.setError(null);
			}
		});
		// Clearing "to" restores the hint from the current "from" text, so the fallback in
		// onAccept stays in step.
		et_dest1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0)
					et_dest1.setHint(et_dest.getText());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				et_dest1.setError(null);
			}
		});

		et_orig.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(et_orig1.getText().length() == 0)
					et_orig1.setHint(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				et_orig.setError(null);
			}
		});
		et_orig1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0)
					et_orig1.setHint(et_orig.getText());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				et_orig1.setError(null);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		AutomationHost.dispatchKeyEvent(keyEvent);
		return super.dispatchKeyEvent(keyEvent);
	}

	public void onAccept(View v){

		EditText et_rule_name = (EditText) findViewById(R.id.editText1);
		EditText et_dest_from = (EditText) findViewById(R.id.editText2);
		EditText et_dest_to = (EditText) findViewById(R.id.editText3);

		EditText et_orig_from = (EditText) findViewById(R.id.EditText01);
		EditText et_orig_to = (EditText) findViewById(R.id.EditText02);

		String rule_name = et_rule_name.getText().toString();
		String dest_from = et_dest_from.getText().toString();
		String dest_to = et_dest_to.getText().toString();
		// An empty "to" falls back to its hint, which mirrors "from", so a single port such as
		// 8080 becomes the range 8080-8080.
		if(dest_to.length() == 0)
			dest_to = (et_dest_to.getHint()==null)?"":et_dest_to.getHint().toString();

		String orig_from = et_orig_from.getText().toString();
		String orig_to = et_orig_to.getText().toString();
		if(orig_to.length() == 0)
			orig_to = (et_orig_to.getHint()==null)?"":et_orig_to.getHint().toString();

		// Checks stop at the first failure, which is shown as an error on that field. The order
		// is: rule name, then each "from" present and within 1-65535, then both "to" values in
		// range, then from not above to, then equal span.
		if(rule_name.length() == 0){
			et_rule_name.setError("Debes escribir un nombre para la regla.");
		}else if(dest_from.length() == 0){
			et_dest_from.setError("El puerto no puede estar vac\u00edo.");  
		}else if(Integer.parseInt(dest_from) < 1 || Integer.parseInt(dest_from) > 65535){
			et_dest_from.setError("El puerto tiene que ser superior a 0 e inferior a 65536.");  
		}else if(orig_from.length() == 0){
			et_orig_from.setError("El puerto no puede estar vac\u00edo.");  
		}else if(Integer.parseInt(orig_from) < 1 || Integer.parseInt(orig_from) > 65535){
			et_orig_from.setError("El puerto tiene que ser superior a 0 e inferior a 65536.");  
		}else if(Integer.parseInt(dest_to) < 1 || Integer.parseInt(dest_to) > 65535){
			et_dest_to.setError("El puerto tiene que ser superior a 0 e inferior a 65536.");  
		}else if(Integer.parseInt(orig_to) < 1 || Integer.parseInt(orig_to) > 65535){
			et_orig_to.setError("El puerto tiene que ser superior a 0 e inferior a 65536.");  
		}else if(Integer.parseInt(dest_from) > Integer.parseInt(dest_to)){
			et_dest_to.setError("El puerto 'Hasta' tiene que ser igual o superior al 'Desde'");
		}else if(Integer.parseInt(orig_from) > Integer.parseInt(orig_to)){
			et_orig_to.setError("El puerto 'Hasta' tiene que ser igual o superior al 'Desde'");
		}else if(Integer.parseInt(dest_from) - Integer.parseInt(dest_to) !=
					Integer.parseInt(orig_from) - Integer.parseInt(orig_to)){
			et_orig_to.setError("La diferencia de puertos externos tiene que ser la misma que en puertos internos.");
		}else{
			String name = et_rule_name.getText().toString();
			Spinner sp = (Spinner) findViewById(R.id.spinner1);
			// The spinner's visible text is turned into a protocol code by WifiUtils.protocolCode.
			final String protocol = sp.getSelectedItem().toString();

			final ProgressDialog pd = new ProgressDialog(PortsActivity.this);
            pd.setMessage("Abriendo puertos...");
            pd.setCancelable(false);
            pd.show();

            // dest_to and orig_to may be reassigned above, so final copies are needed for the
            // anonymous Runnable to capture them.
            final String dest_to_rec = dest_to;
            final String orig_to_rec = orig_to;

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// An empty SSID means there is no Wi-Fi connection; the throw sends
						// control to the catch, which shows the no-connection toast.
						if (WifiUtils.getCurrentSsid(PortsActivity.this).equals(""))
							throw new NullPointerException();

						// Order of the values passed with code 16: name, ip, protocol code, origin
						// from, origin to, destination from, destination to.
						String[] data = {name, ip, WifiUtils.protocolCode(protocol), orig_from, orig_to_rec, dest_from, dest_to_rec};
						new RouterClient(PortsActivity.this, 16, data);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(PortsActivity.this, "Nueva regla creada", Toast.LENGTH_LONG).show();
								pd.dismiss();
				                // On success the toast is shown, the dialog is closed and the form
				                // is left.
				                PortsActivity.this.onBackPressed();
							}
						});

					} catch (Exception e) {
						// Any failure, including the empty-SSID throw, closes the dialog and shows
						// the no-connection toast; the exception is then logged.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pd != null && pd.isShowing())
									pd.dismiss();
								Toast.makeText(PortsActivity.this, "No dispones de conexi\u00f3n a tu Wifi", Toast.LENGTH_LONG).show();
							}
						});
						e.printStackTrace();
					}
				}
			});

			t.start();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ports);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The selected spinner item is drawn in black; if the first child is missing or is not a
		// TextView, the error is only logged.
		Spinner sp = (Spinner) findViewById(R.id.spinner1);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				try {
					((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// This runs before any accept can happen, so ip is set by the time onAccept's thread reads
		// it.
		showDeviceInfo();

		watchHintFields();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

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
