/*
 * Shows one network device, given by the id_image, name, ip and mac intent extras, together with
 * the port-forwarding rules that point at its IP. The user can select one rule to delete or move
 * on to PortsActivity. Each onResume shows a progress dialog, builds a RouterClient with code 15
 * on a worker thread, then hands the static RouterClient.ports to populatePorts on the UI thread.
 * PortsAdapter records the checked row in selectedRules and enables button2. DeletePorts sends a
 * code 17 RouterClient for each selected rule and then reloads the same way. An empty SSID counts
 * as no Wi-Fi: the worker throws, and its catch dismisses the dialog and shows a toast.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.proyecto.avansis.miwifimovistar.conexiones.Model.Puertos;
import com.garsavio.android.AutomationHost;

import java.util.ArrayList;
import java.util.List;

public class DevicePortsActivity extends Activity {
	
	private ImageView iconView;
	private ListView portList;
	private TextView nameText;
	private TextView ipText;
	private TextView macText;
	private ProgressDialog progressDialog;

	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ports);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        iconView = (ImageView) findViewById(R.id.imageView1);        
        nameText = (TextView) findViewById(R.id.textView1);
        ipText = (TextView) findViewById(R.id.TextView01);
        macText = (TextView) findViewById(R.id.TextView02);         
        portList = (ListView) findViewById(R.id.listView1);
        
        //recogemos el intent
		switch (Integer.parseInt(getIntent().getStringExtra("id_image"))){
		// id_image arrives as a string and is parsed. Values 0 to 7 each pick a device icon, and
		// any other number leaves the layout's image in place.
		case 0: iconView.setImageResource(R.drawable.pc90x90); break;
		case 1: iconView.setImageResource(R.drawable.router90x90); break;
		case 2: iconView.setImageResource(R.drawable.movil90x90); break;
		case 3: iconView.setImageResource(R.drawable.impresora90x90); break;
		case 4: iconView.setImageResource(R.drawable.tablet_sinfondo90x90); break;
        case 5: iconView.setImageResource(R.drawable.iconotv90); break;
        case 6: iconView.setImageResource(R.drawable.iconojuegos90); break;
        case 7: iconView.setImageResource(R.drawable.iconoportatil90); break;
		}

		// The extras are wrapped in bold tags and parsed as HTML, with the resource labels placed
		// ahead of the IP and MAC.
		nameText.setText(Html.fromHtml("<b>"+getIntent().getStringExtra("name")+"</b>"));
		ipText.setText(Html.fromHtml("<b>"+getResources().getString(R.string.portdevices_label1)+"</b> "+getIntent().getStringExtra("ip")));
		macText.setText(Html.fromHtml("<b>"+getResources().getString(R.string.portdevices_label2)+"</b> "+getIntent().getStringExtra("mac")));
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

	        // The action-bar up arrow behaves like the back key.
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events go to AutomationHost first and are then handled normally.
		AutomationHost.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
    @Override
	public void onPause() {
		super.onPause();
		AutomationHost.pauseActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The rule list is fetched again on every resume, including on return from PortsActivity.
		AutomationHost.startActivityTracking(this);
		//progress dialogo
		progressDialog = new ProgressDialog(this);

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Cargando reglas...");
		} else
			progressDialog.setMessage("Cargando reglas...");
		progressDialog.show();

		// Router calls run off the UI thread. Every view change, including the dialog, is posted
		// back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {

					// An empty SSID is taken as no connection. The thrown exception jumps to the
					// catch below, which dismisses the dialog and shows the toast.
					if (WifiUtils.getCurrentSsid(DevicePortsActivity.this).equals("")) {
						throw new NullPointerException();
					} else {
						final RouterClient client = new RouterClient(DevicePortsActivity.this, 15, null);

						runOnUiThread(new Runnable() {
							public void run() {
								populatePorts(RouterClient.ports);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								if (progressDialog != null
										&& progressDialog.isShowing())
									progressDialog.dismiss();
								Toast.makeText(
										DevicePortsActivity.this,
										"No dispones de conexión a tu Wifi",
										Toast.LENGTH_LONG).show();
							}
						});
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	// populate ports
	private void populatePorts(List<Puertos> puertos) {

		List<Puertos> portsArray = new ArrayList<Puertos>();

		// Keeps only rules whose trimmed IP equals the trimmed ip extra. An empty input list
		// leaves newList empty.
		ArrayList<Puertos> newList = new ArrayList<Puertos>();

		if(puertos.size() > 0){			
			if (puertos.get(0) instanceof Puertos) {
				for(Puertos data: puertos){
					if (data.getIp().trim().equals(getIntent().getStringExtra("ip").trim())){
						newList.add(data);
					}
				}	
			}
		}	
		
		PortsAdapter portsAD = new PortsAdapter(DevicePortsActivity.this, 0,
				newList);
		// A new adapter starts with no selection, which is why the delete button is greyed and
		// made unclickable right after.
		portList.setAdapter(portsAD);
		
		//can not delete
		((Button) findViewById(R.id.button2))
		.setTextColor(Color.GRAY);
		((Button) findViewById(R.id.button2))
		.setClickable(false);

		// textView3 is shown only when no rule matches this device.
		if (newList.size() == 0)
			findViewById(R.id.textView3).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.textView3).setVisibility(View.GONE);

		// Closes the dialog opened by onResume or DeletePorts, the only two flows that call this
		// method.
		progressDialog.dismiss();
	}

	/**
	 * Builds one row per rule and keeps it in cachedViews instead of recycling convertView, so
	 * each row keeps its own checkbox and listener. selectedRules runs parallel to the rows and
	 * holds the rule parameters of the checked row, or null. Both arrays are sized once from the
	 * list given to the constructor.
	 */
	private class PortsAdapter extends ArrayAdapter<Puertos> {

		private Context context;
		private ArrayList<Puertos> ports;
		private int selectedIndex = 0;
		private View[] cachedViews;
		public String[][] selectedRules;
		
		public PortsAdapter(Context context, int textViewResourceId,
				ArrayList<Puertos> getPorts) {
			super(context, textViewResourceId, getPorts);
			this.context = context;
			this.ports = getPorts;			
			cachedViews = new View[getPorts.size()];
			
			selectedRules = new String[getPorts.size()][];
		}

		@Override
		public int getCount() {
			return ports.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored: a row is inflated once per position and reused from then on.
			View view = cachedViews[position];

			if (view == null) {
				final Puertos port = ports.get(position);
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.item_puertos_desglose, null);

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
				TextView nameRule = (TextView) view.findViewById(R.id.nombreRegla);
				TextView num1 = (TextView) view.findViewById(R.id.textView1);
				TextView num2 = (TextView) view.findViewById(R.id.textView2);

				nameRule.setText(port.getRuleName());
				// A port end is added as ":end" only when present. A first port of 80 with no end
				// reads 80, while 8000 to 8010 reads 8000:8010.
				num1.setText(context.getResources().getString(
						R.string.portitem_label1)
						+ " "
						+ context.getResources().getString(
								R.string.portitem_label2)
						+ " "
						+ port.getFirstPortStart()
						+ (port.getFirstPortEnd() == null || port.getFirstPortEnd().equals("") ? ""
								: ":" + port.getFirstPortEnd())
						+ " - "
						+ context.getResources().getString(
								R.string.portitem_label3)
						+ " "
						+ port.getSecondPortStart()
						+ (port.getSecondPortEnd() == null || port.getSecondPortEnd().equals("") ? ""
								: ":" + port.getSecondPortEnd()));
				num2.setText(context.getResources().getString(
						R.string.portitem_label4)
						+ " " + port.getProtocol());	
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		            @Override
		            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		                // Assumes each row is a RelativeLayout with the checkbox as child 0. Every
		                // row built so far is unchecked, shown or scrolled off. Unchecking rows fires
		                // their own listeners, which null their selectedRules entries and grey the
		                // button. For that reason the enabling below runs after this loop.
		                for(View v : cachedViews){
		                    if (v != null)
		                        ((CheckBox) ((RelativeLayout) v).getChildAt(0)).setChecked(false);
		                }
		                // The loop above also unchecked this box, so it is checked again here.
		                if(isChecked){
		                    buttonView.setChecked(true);
		                    
		                    ((Button) findViewById(R.id.button2))
							.setTextColor(getResources().getColor(R.color.colorAccent));
		    				((Button) findViewById(R.id.button2))
		    				.setClickable(true);
		    				findViewById(R.id.textView3).setVisibility(View.GONE);
		    				
		                    // Stores the rule as ip, second port start and end, protocol, then
		                    // first port start and end, the array DeletePorts passes to the code
		                    // 17 RouterClient. A protocol naming both TCP and UDP, such as
		                    // TCP/UDP, becomes the URL-encoded TCP%20or%20UDP. Other protocols
		                    // pass unchanged.
		                    selectedRules[position] = new String[]{port.getIp(), port.getSecondPortStart(), port.getSecondPortEnd(), 
		                    		(port.getProtocol().contains("TCP") && port.getProtocol().contains("UDP"))? "TCP%20or%20UDP" : port.getProtocol(),
		                    		port.getFirstPortStart(), port.getFirstPortEnd()};

		                }else{
		                	((Button) findViewById(R.id.button2))
							.setTextColor(Color.GRAY);
		    				((Button) findViewById(R.id.button2))
		    				.setClickable(false);
		    				selectedRules[position] = null;
		                }
		            }
		        });				
				
				cachedViews[position] = view;
			}

			return view;
		}

	}
	
	/**
	 * Passes the same four device extras on to PortsActivity.
	 */
	public void OpenPorts(View view) {
		Intent i = new Intent(DevicePortsActivity.this, PortsActivity.class);

		i.putExtra("id_image", getIntent().getStringExtra("id_image"));
		i.putExtra("name", getIntent().getStringExtra("name"));
		i.putExtra("ip", getIntent().getStringExtra("ip"));
		i.putExtra("mac", getIntent().getStringExtra("mac"));
		startActivity(i);
		
	}
	
	public void DeletePorts(View view) {

		// Reads the selection from the adapter now on the list, so it acts on whichever row is
		// checked when the click happens.
		new Thread(new Runnable() {
			public void run() {
				try{
					PortsAdapter portsAD = (PortsAdapter) portList.getAdapter();
					String[][] selectedPorts = portsAD.selectedRules;
					
					for(int i=0; i<selectedPorts.length; i++){
						if(selectedPorts[i] != null){

							// Showing the dialog is posted to the UI thread while this loop
							// carries on.
							if (!progressDialog.isShowing())
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.setMessage("Eliminando regla...");
										progressDialog.show();
							}});
	
							if (WifiUtils.getCurrentSsid(DevicePortsActivity.this).equals("")) {
								throw new NullPointerException();
							} else {
								// Each non-null entry is sent as its own RouterClient with code 17
								// and the stored rule array.
								RouterClient client = new RouterClient(DevicePortsActivity.this, 17, selectedPorts[i]);								
							}
						}
					}
					// The list is fetched again with code 15 only if the dialog reports showing at
					// this point. populatePorts then dismisses it.
					if (progressDialog.isShowing()) {
						if (WifiUtils.getCurrentSsid(DevicePortsActivity.this).equals(""))
							throw new NullPointerException();
						else {
							final RouterClient client = new RouterClient(
									DevicePortsActivity.this,
									15, null);

							runOnUiThread(new Runnable() {
								public void run() {
									populatePorts(RouterClient.ports);
								}
							});
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();
						Toast.makeText(
								DevicePortsActivity.this,
								"No dispones de conexión a tu Wifi",
								Toast.LENGTH_LONG).show();
					}
				});
			}

			}
		}).start();
	}

}
