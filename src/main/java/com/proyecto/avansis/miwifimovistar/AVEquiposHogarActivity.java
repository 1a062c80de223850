/*
 * Lists the devices on the home network in an expandable list with an action-bar filter. A worker
 * thread creates a RouterClient and copies its entries, networks and links lists into fields.
 * processScanResults then runs on the UI thread: it turns ARP entries into Dispositivo objects,
 * marks those matched to a station record as wifi, and turns leftover host records into unknown
 * devices. updateDeviceList splits the known devices by type and selected flag, applies the filter
 * and gives the groups to DeviceListAdapter, which binds rows from SharedPreferences. The filter
 * codes, reassigned in onCreate per router model, must line up with the spinner array chosen in
 * onCreateOptionsMenu.
 */
package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.conexiones.Model.Dispositivo;
import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.hito2.TutorialActivity;
import com.proyecto.avansis.miwifimovistar.router.PreferenceListStore;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.RouterClient.Link;
import com.proyecto.avansis.miwifimovistar.router.RouterClient.PortRule;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class AVEquiposHogarActivity extends FragmentActivity {

	AlertDialog.Builder dialogBuilder;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	private ExpandableListView deviceList;

	private boolean loading = false;

	/**
	 * Written by the scan threads and read on the UI thread in processScanResults; each scan
	 * replaces it and the three lists below with a new RouterClient's fields.
	 */
	private RouterClient scanner;
	/**
	 * ARP records: value holds the MAC compared against host and station records, ip the address,
	 * and extra a field passed on for one model key only.
	 */
	private ArrayList<Link> arpEntries;
	/**
	 * Host records, matched by MAC (value) to give devices their names; for model keys without
	 * hgu, the ones left unmatched become unknown devices.
	 */
	private ArrayList<Link> hosts;
	/**
	 * Station records: address is a MAC with one extra trailing character, externalPort and
	 * channel equal to yes mark a wifi client, and enabled sets Dispositivo.selected.
	 */
	private ArrayList<PortRule> flagEntries;

	/**
	 * Replaced by each scan; the result and error paths dismiss whichever instance is current at
	 * that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Opened in onCreate; adapters and listeners read the model key, ipmyphone and the per-MAC
	 * lists from it, so nothing that reads it may run before onCreate assigns it.
	 */
	private SharedPreferences prefs;

	/**
	 * ARP devices not yet matched to a station record; after matching it holds only the wired
	 * entries.
	 */
	ArrayList<Dispositivo> unmatchedDevices = new ArrayList<Dispositivo>();
	/**
	 * Known devices shown in the list: matched wifi devices, plus the unmatched wired ones for
	 * model keys without hgu.
	 */
	ArrayList<Dispositivo> devices = new ArrayList<Dispositivo>();
	/**
	 * Status-0 devices: host records with no matching device, and for one model key the ARP
	 * entries in the incomplete state.
	 */
	ArrayList<Dispositivo> unknownDevices = new ArrayList<Dispositivo>();

	/**
	 * Union of devices and unknownDevices, taken before the MAC-prefix filter drops entries from
	 * the shown lists.
	 */
	ArrayList<Dispositivo> allDevices = new ArrayList<Dispositivo>();
	/**
	 * Devices matched to a station record with a yes flag; cleared when the merge hits a
	 * ConcurrentModificationException.
	 */
	ArrayList<Dispositivo> matchedDevices = new ArrayList<Dispositivo>();

	boolean pending = false;

	/**
	 * Filter codes are spinner positions. onCreate reassigns them per model and sets unsupported
	 * ones to -1 so that no position selects them. Being static, they keep the values from the
	 * last onCreate.
	 */
	private static int filterAll = 0;
	private static int filterWifi24 = 1;
	private static int filterWifi5 = 2;
	private static int filterWired = 3;
	private static int filterUnknown = 4;

	/**
	 * Holds the raw spinner position, which updateDeviceList compares with the codes above.
	 */
	private int selectedFilter = filterAll;
	private boolean autoExpand = true;

	/**
	 * Returns the handset's wlan0 MAC as upper-case hex pairs joined by colons. It returns an
	 * empty string when there is no wlan0, when wlan0 has no hardware address, or when the lookup
	 * throws. %02X prints a negative byte as its unsigned value, so the byte -1 becomes FF.
	 */
	public static String getWlanMacAddress() {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				// Only the interface named wlan0 counts, with case ignored.
				if (!intf.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac) {
					buf.append(String.format("%02X:", aMac));
				}
				// Drops the colon after the last pair; the guard keeps a zero-length address from
				// failing, so it yields an empty string.
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds every group and row view once in the constructor and returns those same views from
	 * getGroupView and getChildView, ignoring convertView. Any change to the lists or preferences
	 * therefore needs a new adapter, which updateDeviceList creates each time.
	 */
	private class DeviceListAdapter extends BaseExpandableListAdapter {
		private Activity activity;
		private ArrayList<View> groupViews;
		private ArrayList<ArrayList<View>> childViews;
		/**
		 * Parallel to the headers: entry i holds the devices of group i, and onChildClick reads
		 * the clicked Dispositivo from here by group and child position.
		 */
		public ArrayList<ArrayList<Dispositivo>> groupDevices;

		public DeviceListAdapter(Activity activity,
				ArrayList<CharSequence> headers,
				ArrayList<ArrayList<Dispositivo>> devices) {
			this.activity = activity;
			this.groupDevices = devices;
			this.groupViews = new ArrayList<View>();
			this.childViews = new ArrayList<ArrayList<View>>();

			// index walks the device groups in step with the headers, so devices needs at least as
			// many groups as there are headers or get(index) throws.
			int index = 0;
			for (CharSequence cs : headers) {
				TextView tv = new TextView(activity);
				tv.setText(cs);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				Resources r = getResources();
				// 10 dp converted to pixels; at a display density of 2.0 this gives 20 px, used on
				// all four sides.
				int padding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
				tv.setPadding(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10,
								r.getDisplayMetrics()), padding, padding,
						padding);
				tv.setBackgroundColor(Color.parseColor("#E3E3E3"));
				this.groupViews.add(tv);

				ArrayList<View> dvs = new ArrayList<View>();
				LayoutInflater inflater = null;

				for (Dispositivo s : this.groupDevices.get(index)) {
					inflater = activity.getLayoutInflater();
					View convertView = inflater.inflate(
							R.layout.expandablelist_devices_item, null);
					bindDeviceView(convertView, s);
					dvs.add(convertView);
				}
				childViews.add(dvs);
				index++;
			}
		}

		/**
		 * Fills one inflated row: it shrinks the icon to 50 px on screens no larger than 320x480
		 * px, then sets the icon, name and status. The tags set on the icon and status views are
		 * later passed on by onChildClick.
		 */
		private void bindDeviceView(View parent, Dispositivo device) {
			ImageView imageView = (ImageView) parent.findViewById(R.id.imageView1);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			if (height <= 480 && width <= 320) {
				imageView.getLayoutParams().height = 50;
				imageView.getLayoutParams().width = 50;
			}

			TextView textView1 = (TextView) parent.findViewById(R.id.textView1);
			TextView textView2 = (TextView) parent.findViewById(R.id.textView2);

			bindIcon(imageView, device);
			bindName(textView1, device);
			bindStatus(textView2, device);
		}

		/**
		 * Picks a default icon and tag, then lets the first entry of the device's preference list
		 * override both. The own phone (IP equal to ipmyphone) gets the mobile icon and tag 2;
		 * status 0 or type 1 gets the PC icon and tag 0; type 2 gets the mobile icon and tag 2.
		 * Example: a wired device whose stored list starts with 3 ends up with the printer icon
		 * and tag 3.
		 */
		private void bindIcon(ImageView view, Dispositivo device) {
			// Set android default icons
			if (prefs.contains("ipmyphone")
					&& prefs.getString("ipmyphone", "").equals(device.getIp())) {
				view.setBackgroundResource(R.drawable.movil90x90);
				// Set tag icon type
				view.setTag(2);
			} else if (device.getStatus() == 0 || device.getConnectionType() == 1) {
				view.setBackgroundResource(R.drawable.pc90x90);
				// Set tag icon type
				view.setTag(0);
			} else if (device.getConnectionType() == 2) {
				view.setBackgroundResource(R.drawable.movil90x90);
				// Set tag icon type
				view.setTag(2);
			}

			// Check if there are any user preferences for each device icon.
			ArrayList<String> preferences = PreferenceListStore.loadList(prefs,device.getMac().toLowerCase());
			// The list is keyed by the lower-cased MAC, the same key bindName uses. Its first
			// entry must parse as an integer, or parseInt throws NumberFormatException. Values
			// outside 0 to 7 keep the default.
			if (preferences != null && preferences.size() > 0) {
				int iconValue = Integer.parseInt(preferences.toArray()[0].toString().trim());
				switch (iconValue) {
				case 0:
					view.setBackgroundResource(R.drawable.pc90x90);
					// Set tag icon type
					view.setTag(0);
					break;

				case 1:
					view.setBackgroundResource(R.drawable.router90x90);
					// Set tag icon type
					view.setTag(1);
					break;

				case 2:
					view.setBackgroundResource(R.drawable.movil90x90);
					// Set tag icon type
					view.setTag(2);
					break;

				case 3:
					view.setBackgroundResource(R.drawable.impresora90x90);
					// Set tag icon type
					view.setTag(3);
					break;

				case 4:
					view.setBackgroundResource(R.drawable.tablet_sinfondo90x90);
					// Set tag icon type
					view.setTag(4);
					break;

				case 5:
					view.setBackgroundResource(R.drawable.iconotv90);
					// Set tag icon type
					view.setTag(5);
					break;

				case 6:
					view.setBackgroundResource(R.drawable.iconojuegos90);
					// Set tag icon type
					view.setTag(6);
					break;

				case 7:
					view.setBackgroundResource(R.drawable.iconoportatil90);
					// Set tag icon type
					view.setTag(7);
					break;

				default:
					break;
				}
			}
		}

		/**
		 * A stored name (the second preference entry) wins. Without one, the own phone gets its
		 * label, and another device the router's host name or else the fallback label.
		 */
		private void bindName(TextView name, Dispositivo device) {
			String hostName = null;
			if (prefs.contains("ipmyphone")
					&& prefs.getString("ipmyphone", "").equals(device.getIp())) {
				ArrayList<String> preferences = PreferenceListStore.loadList(
						prefs, device.getMac().toLowerCase());
				// Index 1 holds the stored name, so a list holding only the icon entry falls back
				// to the label.
				if (preferences != null && preferences.size() > 1) {
					hostName = preferences.toArray()[1].toString();
				} else {
					hostName = activity.getResources().getString(
							R.string.devices_label1);
				}
			} else {
				ArrayList<String> preferences = PreferenceListStore.loadList(
						prefs, device.getMac().toLowerCase());
				if (preferences != null && preferences.size() > 1) {
					hostName = preferences.toArray()[1].toString();
				} else if (device.getName() != null && device.getName().length() > 0) {
					hostName = device.getName();
				} else {
					hostName = activity.getResources().getString(
							R.string.devices_label2);
				}
			}

			name.setText(hostName);
		}

		/**
		 * Status 0 gives empty text and tag 0. Type 1 gives tag 1. Type 2 gives tag 2, with one of
		 * two labels chosen by selected. Any other type with non-zero status leaves the view as
		 * inflated.
		 */
		private void bindStatus(TextView status, Dispositivo device) {

			// Set device connection type
			if (device.getStatus() == 0) {
				status.setText("");
				status.setTag(0);
			} else {
				if (device.getConnectionType() == 1){
					status.setText(R.string.devices_label3);
					status.setTag(1);
				}
				else if (device.getConnectionType() == 2 && !device.selected){
					status.setText(R.string.devices_label4);
					status.setTag(2);
				}
				else if (device.getConnectionType() == 2 && device.selected){
					status.setText(R.string.devices_label5);
					status.setTag(2);
				}
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the prebuilt row view, not the Dispositivo; code that needs the device reads
			// groupDevices instead.
			return childViews.get(groupPosition).get(childPosition);

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return childViews.get(groupPosition).get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childViews.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupViews.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupViews.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			return groupViews.get(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			// IDs are plain positions that change whenever the adapter is rebuilt, so they are
			// reported as not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows must be selectable for the child click listener set in onCreate to fire.
			return true;
		}
	}

	/**
	 * Spinner adapter for the filter names; each name's position is the filter code compared in
	 * updateDeviceList.
	 */
	private class FilterAdapter extends BaseAdapter {
		private List<String> items = new ArrayList<String>();

		public FilterAdapter(String[] items) {
			for (int i = 0; i < items.length; i++) {
				this.items.add(items[i]);
			}
		}

		/**
		 * Out-of-range positions give an empty label instead of throwing.
		 */
		private String getItemText(int position) {
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			} else {
				return "";
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// The tag records which layout a recycled view came from, so a view inflated for the
			// closed spinner is never reused for the drop-down, and the reverse.
			if (convertView == null
					|| !convertView.getTag().toString().equals("DROPDOWN")) {
				convertView = getLayoutInflater().inflate(
						R.layout.toolbar_spinner_item_dropdown, parent, false);
				convertView.setTag("DROPDOWN");
			}
			((TextView) convertView.findViewById(android.R.id.text1))
					.setText(getItemText(position));

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null
					|| !convertView.getTag().toString()
							.equals("NON_DROPDOWN")) {
				convertView = getLayoutInflater().inflate(
						R.layout.toolbar_spinner_item_actionbar, parent, false);
				convertView.setTag("NON_DROPDOWN");
			}
			((TextView) convertView.findViewById(android.R.id.text1))
					.setText(getItemText(position));
			return convertView;
		}
	}

	/**
	 * Rebuilds the adapter from devices and unknownDevices under the current filter, so it can run
	 * after a scan or with empty lists. The own phone, found by ipmyphone, is split off and put
	 * first. Other status-0 devices stay out of the known group. isModelsRunning only chooses the
	 * stats event code.
	 */
	private void updateDeviceList(boolean isModelsRunning) {

		// If several devices share the ipmyphone address, the last one wins.
		int myPhoneIndex = -1;
		for (int x = 0; x < devices.size(); x++) {
			if (prefs.contains("ipmyphone")
					&& prefs.getString("ipmyphone", "").equals(
							devices.get(x).getIp())) {
				myPhoneIndex = x;
			}
		}

		// Moves the phone to index 0. With no match the index stays -1, swap throws
		// IndexOutOfBoundsException, and the catch leaves the order unchanged. The swap also moves
		// the former first device into the phone's old slot.
		try {
			Collections.swap(devices, myPhoneIndex, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<Dispositivo> wifiDevices24 = new ArrayList<Dispositivo>();
		ArrayList<Dispositivo> wifiDevices5 = new ArrayList<Dispositivo>();
		ArrayList<Dispositivo> wiredDevices = new ArrayList<Dispositivo>();

		Dispositivo myphone = null;
		// Split the devices by connection type: wifi 2.4, wifi 5, wired
		for (Dispositivo item : devices) {
			// The phone is kept out of the split whatever its type. Any device with status 0, or
			// with a type other than 1 or 2, lands in no list.
			if (!prefs.getString("ipmyphone", "").equals(item.getIp())){
				// Wifi devices split on selected: unselected ones go to wifiDevices24 and selected
				// ones to wifiDevices5.
				if (item.getStatus() != 0 && item.getConnectionType() == 2 && !item.selected)
					wifiDevices24.add(item);
				else if(item.getStatus() != 0 && item.getConnectionType() == 2 && item.selected)
					wifiDevices5.add(item);
				else if (item.getStatus() != 0 && item.getConnectionType() == 1)
					wiredDevices.add(item);
			} else {
				myphone = item;
			}
		}

		// The wifi count adds one for the own phone even when none was found. Example: 3
		// unselected wifi devices, 1 selected and 2 wired send counts 5 and 2. The code is 34
		// after the first scan, a filter change or a restart, and 37 after a refresh. With no
		// devices, nothing is sent.
		if (devices != null && devices.size() > 0)
			if (isModelsRunning) {
				StatsTracker.getInstance(this).sendEventWithWifiCounts("37", wifiDevices24.size()+1+wifiDevices5.size(),
						wiredDevices.size());
			} else {
				StatsTracker.getInstance(this).sendEventWithWifiCounts("34", wifiDevices24.size()+1+wifiDevices5.size(),
						wiredDevices.size());
			}

		// Update the list of filtered devices
		ArrayList<Dispositivo> filteredDevices = new ArrayList<Dispositivo>();
		// filterAll keeps the order: phone, wifiDevices24, wifiDevices5, wired.
		if (selectedFilter == filterAll) {
			if (myphone != null)
				filteredDevices.add(myphone);

			for (Dispositivo item : wifiDevices24) {
				filteredDevices.add(item);
			}

			for (Dispositivo item : wifiDevices5) {
				filteredDevices.add(item);
			}

			for (Dispositivo item : wiredDevices) {
				filteredDevices.add(item);
			}
		} else if (selectedFilter == filterWifi24) {
			// The phone joins a wifi filter only when its selected flag matches that filter, and
			// it never joins the wired filter.
			if (myphone != null && !myphone.selected)
				filteredDevices.add(myphone);

			for (Dispositivo item : wifiDevices24) {
				filteredDevices.add(item);
			}
		} else if (selectedFilter == filterWifi5) {
			if (myphone != null && myphone.selected)
				filteredDevices.add(myphone);

			for (Dispositivo item : wifiDevices5) {
				filteredDevices.add(item);
			}
		} else if (selectedFilter == filterWired) {
			for (Dispositivo item : wiredDevices) {
				filteredDevices.add(item);
			}
		}

		ArrayList<CharSequence> headers = new ArrayList<CharSequence>();
		ArrayList<ArrayList<Dispositivo>> itemsGroups = new ArrayList<ArrayList<Dispositivo>>();

		if (selectedFilter == filterAll) {
			// size() is never negative, so this group is always added and shows a count of 0 when
			// empty. The unknown group is added only when it has entries.
			if (filteredDevices.size() >= 0) {
				headers.add(Html.fromHtml(this.getResources().getString(
						R.string.devices_filter_2)
						+ " (<b>" + filteredDevices.size() + "</b>)"));
				itemsGroups.add(filteredDevices);
			}
			if (unknownDevices.size() > 0) {
				headers.add(Html.fromHtml(this.getResources().getString(
						R.string.devices_filter_3)
						+ " (<b>" + unknownDevices.size() + "</b>)"));
				itemsGroups.add(unknownDevices);
			}
		} else if (selectedFilter == filterUnknown) {
			// Under the unknown filter the group appears even when empty.
			if (unknownDevices.size() >= 0) {
				headers.add(Html.fromHtml(this.getResources().getString(
						R.string.devices_filter_3)
						+ " (<b>" + unknownDevices.size() + "</b>)"));
				itemsGroups.add(unknownDevices);
			}
		} else {
			if (filteredDevices.size() >= 0) {
				headers.add(Html.fromHtml(this.getResources().getString(
						R.string.devices_filter_2)
						+ " (<b>" + filteredDevices.size() + "</b>)"));
				itemsGroups.add(filteredDevices);
			}
		}

		// A fresh adapter on each call rebinds every row, so icon and name changes saved in
		// preferences show up here.
		DeviceListAdapter adapter = new DeviceListAdapter(this, headers,
				itemsGroups);
		deviceList.setAdapter(adapter);
		deviceList.setGroupIndicator(null);

		// Expand all groups
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			deviceList.expandGroup(i);
		}
	}

	public void OnClickHelp1(View v){
		// Counts the click before showing the help dialog.
		StatsTracker.getInstance(this).countClick();
		CharSequence title = getResources().getText(
				R.string.popup_check_device_title);
		CharSequence message = getResources().getText(
				R.string.popup_check_device_content);
		MovistarDialog dialog = new MovistarDialog(this, title, message);
		// Popup is always cancel able
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Shows router details in a dialog. The model label is chosen by one of six exact model keys;
	 * any other key keeps the layout's text. ip, mac and firmware come from preferences, and the
	 * macrouter field gets this handset's wlan0 MAC from getWlanMacAddress.
	 */
	public void OnClickRouter(View v) {

		StatsTracker.getInstance(this).countClick();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View layout;

		layout = inflater.inflate(R.layout.info_router, null);

		if (prefs.getString("modelo", "").equals("vg-8050")) {
			((TextView) layout.findViewById(R.id.modelo))
					.setText("Router Fibra Óptica Comtrend VG8050");
		} else if (prefs.getString("modelo", "").equals("wap-5813n")) {
			((TextView) layout.findViewById(R.id.modelo))
					.setText("Router Fibra Óptica Comtrend 5813");
		} else if (prefs.getString("modelo", "").equals("amper")) {
			((TextView) layout.findViewById(R.id.modelo))
					.setText("Router Fibra Óptica Amper EG663");
		} else if (prefs.getString("modelo", "").equals("mitrastar")) {
			((TextView) layout.findViewById(R.id.modelo))
					.setText("Router Fibra Óptica Mitrastar HGW-2501GN-R2");
		} else if (prefs.getString("modelo", "").equals("hgu")) {
			((TextView) layout.findViewById(R.id.modelo))
					.setText("Equipo Acceso Fibra Óptica Askey");
		} else if (prefs.getString("modelo", "").equals("hgu mitra")) {
			((TextView) layout.findViewById(R.id.modelo))
					.setText("Equipo Acceso Fibra Óptica Mitrastar");
		}

		((TextView) layout.findViewById(R.id.ip)).setText(prefs.getString("ip",
				""));
		((TextView) layout.findViewById(R.id.mac)).setText(prefs.getString("mac",
				""));
		

		((TextView) layout.findViewById(R.id.macrouter)).setText(getWlanMacAddress());

		((TextView) layout.findViewById(R.id.firmware)).setText(prefs.getString(
				"firmware", ""));
		((LinearLayout) layout.findViewById(R.id.linear3))
				.setVisibility(View.VISIBLE);

		builder.setView(layout);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Refresh path: clears all five lists, shows the progress dialog and scans on a new thread,
	 * then calls processScanResults(true) on the UI thread. Clearing first matters because
	 * processScanResults only appends. synchronized guards only overlapping calls of this method.
	 */
	private synchronized void startScan() {

		dialogBuilder = null;
		pending = false;

		unmatchedDevices.clear();
		devices.clear();
		unknownDevices.clear();
		allDevices.clear();
		matchedDevices.clear();

		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Buscando dispositivos...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling only hides the dialog; the scan thread keeps running and its results
			// still replace the list.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					
					// An empty current SSID is turned into an exception so that the catch
					// dismisses the dialog and shows the no-wifi toast.
					if (WifiUtils.getCurrentSsid(AVEquiposHogarActivity.this)
							.equals("")) {
						throw new NullPointerException();
					}
					// For one model key, two clients are created and dropped with waits of 40 s
					// and 20 s, so results arrive after at least a minute plus the time the final
					// client takes.
					if (prefs.getString("modelo", "").equals("mitrastar")) {
						scanner = new RouterClient(AVEquiposHogarActivity.this, 18, null);
						Thread.sleep(40 * 1000);
						scanner = new RouterClient(AVEquiposHogarActivity.this, 18, null);
						Thread.sleep(20 * 1000);
					}
					// The third argument is null here, whereas the first scan in onCreate passes
					// the link-speed flag.
					scanner = new RouterClient(AVEquiposHogarActivity.this,
							18, null);
					arpEntries = scanner.entries;
					flagEntries = scanner.networks;
					hosts = scanner.links;

					runOnUiThread(new Runnable() {
						public void run() {
							processScanResults(true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							// Runs on the UI thread; startScan assigned progressDialog before
							// starting the thread.
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(
									AVEquiposHogarActivity.this,
									"No dispones de conexión a tu Wifi",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Runs on the UI thread. It builds devices from the ARP entries, then moves those found in
	 * flagEntries to wifi, then fills the lists.
	 */
	private void processScanResults(final boolean isModelsRunning) {
		// Get the hostname for each ARP entry
		String hostName = "";// Initialize the host name
		// Each ARP entry becomes a wired, status-1 device named after the host record with the
		// same MAC, compared after lower-casing and trimming. With no match the name stays empty.
		// The work grows as entries times hosts.
		for (int i = 0; i < arpEntries.size(); i++) {
			hostName = "";
			for (int j = 0; j < hosts.size(); j++) {
				String addressA = new String(arpEntries.get(i).value.toLowerCase()
						.trim());
				String addressB = new String(hosts.get(j).value.toLowerCase()
						.trim());
				int comparation = addressA.compareTo(addressB);
				if (comparation == 0) {
					hostName = hosts.get(j).label;
					break;
				}
			}

			// Only for this exact model key is the ARP entry's extra field passed as the last
			// constructor argument; other models pass 1. The later incomplete check runs for this
			// key alone.
			if (prefs.getString("modelo", "").equals("hgu mitra")) {
				Dispositivo device = new Dispositivo(hostName, null,
						arpEntries.get(i).ip, arpEntries.get(i).value, null,
						hostName, arpEntries.get(i).extra);
				device.setConnectionType(1);
				device.setStatus(1);
				unmatchedDevices.add(device);
			} else {
				Dispositivo device = new Dispositivo(hostName, null,
						arpEntries.get(i).ip, arpEntries.get(i).value, null,
						hostName, "1");
				device.setConnectionType(1);
				device.setStatus(1);
				unmatchedDevices.add(device);
			}

		}

		// Each station record is compared with every remaining unmatched device. A matched device
		// leaves unmatchedDevices even when neither flag is yes; it is then in neither devices nor
		// matchedDevices, though its host record can still turn it into an unknown device.
		for (int x = 0; x < flagEntries.size(); x++) {
			for (int z = 0; z < unmatchedDevices.size(); z++) {
				String addressC = new String(unmatchedDevices.get(z).getMac()
						.toLowerCase().trim());
				String addressD = new String(flagEntries.get(x).address
						.toLowerCase().trim());
				// The station address carries one extra trailing character. An empty address makes
				// substring throw.
				addressD = addressD.substring(0, addressD.length() - 1);
				int comparation = addressC.compareTo(addressD);
				if (comparation == 0) {
					// Get the unmatched device
					Dispositivo device = unmatchedDevices.get(z);
					// The first clause is covered by the other two: the device counts as wifi when
					// either flag equals yes, ignoring case.
					if ((flagEntries.get(x).externalPort
							.equalsIgnoreCase("yes") && flagEntries.get(x).channel
								.equalsIgnoreCase("yes"))
							|| (flagEntries.get(x).externalPort
									.equalsIgnoreCase("yes"))
							|| (flagEntries.get(x).channel
									.equalsIgnoreCase("yes"))) {
						device.setStatus(1);
						device.setConnectionType(2);
						// enabled sets selected, which updateDeviceList and bindStatus use to pick
						// the second wifi list and label; each scan builds new Dispositivo
						// objects, so the flag starts false.
						if(flagEntries.get(x).enabled){
							device.selected = true;
						}
						matchedDevices.add(device);
					}
					// Removing at z is safe because break leaves the inner loop right after.
					unmatchedDevices.remove(z);
					break;
				}
			}
		}

		// devices and unknownDevices are filled on the UI thread, where updateDeviceList, the filter
		// and the refresh read and clear them. The list is rebuilt only from the block below.
		runOnUiThread(new Runnable() {
			public void run() {
				try{
				// processScanResults already runs on the UI thread, and runOnUiThread runs its
				// action at once when called there, so this block and the nested one execute
				// synchronously, in order.
				devices.addAll(matchedDevices);
				// Model keys containing hgu keep only the wifi matches; their wired ARP devices
				// are not added and no unknown devices are built from host records.
				if (!prefs.getString("modelo", "").contains("hgu")) {
					devices.addAll(unmatchedDevices);
					// Works on a copy so host records can be removed while hosts itself is
					// iterated. Example: hosts with MACs A, B and C, and devices A and C, leave B,
					// which becomes an unknown device with status 0.
					ArrayList<Link> deviceList = (ArrayList<Link>) hosts.clone();

					for (int l = 0; l < hosts.size(); l++) {
						for (int m = 0; m < devices.size(); m++) {
							String addressE = new String(hosts.get(l).value
									.toLowerCase().trim());
							String addressF = new String(devices.get(m).getMac()
									.toLowerCase().trim());
							int comparation = addressF.compareTo(addressE);
							if (comparation == 0) {
								// remove matches the record by equals and may run more than once
								// for the same host; later calls find nothing to remove.
								deviceList.remove(hosts.get(l));
							}
						}
					}

					// Reconstruct the unknown devices list
					for (int k = 0; k < deviceList.size(); k++) {
						Dispositivo device = new Dispositivo(deviceList.get(k).label,
								null, deviceList.get(k).ip, deviceList.get(k).value,
								null, deviceList.get(k).label, "0");
						device.setStatus(0);
						unknownDevices.add(device);
					}
				}

				// Move the incomplete entries to the unknown devices
				if (prefs.getString("modelo", "").equals("hgu mitra")) {
					// Get the list of devices
					ArrayList<Dispositivo> modelDevices = (ArrayList<Dispositivo>) devices
							.clone();

					// Iterates devices but removes from the clone, so the indices stay valid; the
					// clone then replaces the contents of devices.
					for (int i = 0; i < devices.size(); i++) {
						Dispositivo device = devices.get(i);
						if (device.getArpState().equalsIgnoreCase("incomplete")) {
							modelDevices.remove(device);
							device.setStatus(0);
							unknownDevices.add(device);
						}
					}

					devices.clear();
					devices.addAll(modelDevices);
				}

				runOnUiThread(new Runnable() {
					public void run() {
						allDevices.addAll(devices);
						allDevices.addAll(unknownDevices);
						// Applied after allDevices is filled, so the dropped entries stay in
						// allDevices but leave the shown lists.
						if (prefs.getString("modelo", "").equals("hgu")) {
							// Drop the devices with the 20:35:05:03:11: MAC prefix
							for (int i = 0; i < devices.size(); i++) {
								if (devices.get(i).getMac()
										.startsWith("20:35:05:03:11:")) {
									// i-- makes the loop re-check the element that slid into
									// position i after the removal.
									devices.remove(i);
									i--;
								}
							}

							// Same for the unknown devices
							for (int i = 0; i < unknownDevices.size(); i++) {
								if (unknownDevices.get(i).getMac()
										.startsWith("20:35:05:03:11:")) {
									unknownDevices.remove(i);
									i--;
								}
							}
						}

						// The progress dialog is dismissed only after the adapter has been
						// rebuilt.
						updateDeviceList(isModelsRunning);

						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}catch(ConcurrentModificationException e){
				// On this exception the merge stops: lists already filled keep their contents,
				// allDevices and matchedDevices are cleared, and this path leaves the progress
				// dialog as it is.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						allDevices.clear();
						matchedDevices.clear();
					}
				});
			}
			}
		});

	}

	/**
	 * Sets up the drawer, filter codes, list header and child clicks, then starts the first scan,
	 * whose results go to processScanResults(false). prefs is assigned midway through, before
	 * anything that reads it can run.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.equipos_hogar);

		StatsTracker.getInstance(this).sendEvent("33");

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) this.findViewById(R.id.left_drawer);

		ColorDrawable sage = new ColorDrawable(getResources().getColor(
				R.color.colorDivider));
		drawerList.setDivider(sage);
		drawerList.setDividerHeight(1);

		// footer
		View footer = getLayoutInflater().inflate(
				R.layout.drawer_list_item_footer, null, true);
		// Shows an about dialog with the app version and the stored firmware; when the package
		// lookup fails it shows only the fallback label.
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p1) {
				String version = new String();

				try {
					String versionName = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
					version = (getResources().getString(R.string.about_label1)
							+ " " + versionName);
					version = version.concat("\nFirmware del router "
							+ prefs.getString("firmware", ""));
				} catch (PackageManager.NameNotFoundException e) {
					version = getResources().getString(R.string.about_label2);
				}

				final MovistarDialog dialog = new MovistarDialog(
						AVEquiposHogarActivity.this, getResources().getString(
								R.string.about_title), version, false, true);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getResources().getString(R.string.about_button1),
						new DialogInterface.OnClickListener() {
							// Re-checks item 1 once the dialog closes, so that item stays checked.
							public void onClick(final DialogInterface d,int which) {
								StatsTracker.getInstance(AVEquiposHogarActivity.this).countClick();
								dialog.dismiss();
								drawerList.setItemChecked(1, true);
							}
						});
				dialog.show();
			}
		});
		drawerList.addFooterView(footer);

		// item click
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				StatsTracker.getInstance(AVEquiposHogarActivity.this).countClick();
				
				// For this model key the drawer uses a separate array whose positions 1 to 4 are
				// shifted up by one so they reach the same cases; for example, position 1 opens
				// the case-2 screen. Position 0 and positions past 4 are unchanged.
				if (prefs.getString("modelo", "").equals("amper")) {
					switch(position) {
					case 1:
						position = 2;
						break;
					case 2:
						position = 3;
						break;
					case 3:
						position = 4;
						break;
					case 4:
						position = 5;
						break;
					}
				}

				// For other model keys, position 1 has no case, so a tap there only closes the
				// drawer after the delay.
				switch (position) {
				case 0:
					// Uses the same extras as onBackPressed, then finishes this activity.
					Intent intent00 = new Intent(AVEquiposHogarActivity.this, MainActivity.class);
					intent00.putExtra("show_popup_to_connect_wifi_5ghz", false);
					intent00.putExtra("norecargar", true);
					intent00.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent00);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
					break;
				case 2:
					// Consejos para tu router
					Intent intent0 = new Intent(AVEquiposHogarActivity.this, AVConsejosParaTuRouterActivity.class);
					intent0.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent0);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
					break;
				case 3:
					// Compartir tu Conexión
					StatsTracker.getInstance(AVEquiposHogarActivity.this).sendEvent("45");
					// Unlike cases 0 and 2, this path does not finish this activity.
					Intent intent1 = new Intent(AVEquiposHogarActivity.this, AVSeleccionaComparteTuRedActivity.class);
					intent1.putExtra("test_connection", false);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent1);
					break;
				case 4:
					// Tutorial de la Aplicación
					drawerList.setItemChecked(1, true);
					// Turns off window animations before starting the tutorial and keeps item 1
					// checked.
					getWindow().setWindowAnimations(0);
					Intent inte = new Intent(AVEquiposHogarActivity.this, TutorialActivity.class);
					inte.putExtra("from_welcome", false);
					startActivity(inte);
					break;
				case 5:
					// Acerca de esta Aplicación
					String versionTxt = "No Disponible";
					try {
						String versionName = getPackageManager().getPackageInfo(
								getPackageName(), 0).versionName;
						versionTxt = "Versión " + versionName;
					} catch (PackageManager.NameNotFoundException e) {
						versionTxt = "No Disponible";
					}

					final MovistarDialog dialog = new MovistarDialog(AVEquiposHogarActivity.this, "Mi Wifi", versionTxt, false, true);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface d,int which) {
							StatsTracker.getInstance(AVEquiposHogarActivity.this).countClick();
							dialog.dismiss();
							drawerList.setItemChecked(1, true);
						}
					});
					dialog.show();
					break;
				}

				// The drawer closes 500 ms after any item tap, including positions that have no
				// case.
				drawerLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// close the drawer after half a second
						drawerLayout.closeDrawers();
					}
				}, 500);

			}
		});

		// Both opening and closing the drawer count a click on top of the base toggle behavior.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.btn_ok, R.string.btn_ok) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				StatsTracker.getInstance(AVEquiposHogarActivity.this).countClick();
			}

			@Override
			public void onDrawerClosed(View drawerView) {

				super.onDrawerClosed(drawerView);

				StatsTracker.getInstance(AVEquiposHogarActivity.this).countClick();

			}
		};

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);

		drawerToggle.setDrawerIndicatorEnabled(true);

		// Posted so syncState and the checked item run after onCreate, once the list adapter set
		// further down exists.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
				drawerList.setItemChecked(1, true);
			}
		});

		drawerLayout.setDrawerListener(drawerToggle);

		prefs = getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);

		// The separate array goes with the position shift in the item click listener.
		if (!prefs.getString("modelo", "").equals("amper")) {
			drawerList.setAdapter(new ArrayAdapter(this,
					R.layout.drawer_list_item, getResources().getStringArray(
							R.array.drawer_list)));
		} else {
			drawerList.setAdapter(new ArrayAdapter(this,
					R.layout.drawer_list_item, getResources().getStringArray(
							R.array.drawer_list_amper)));
		}

		// Codes must follow the order of the spinner array chosen in onCreateOptionsMenu by the
		// same tests. Example: with the first branch's key, position 2 is filterWired and no
		// position reaches filterWifi5 or filterUnknown. Keys containing hgu have no wired or
		// unknown filter. Any other key gets the unknown filter at position 3.
		if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar")) {
			filterAll = 0;
			filterWifi24 = 1;
			filterWired = 2;

			filterWifi5 = -1;
			filterUnknown = -1;
		} else if (prefs.getString("modelo", "").toLowerCase().contains("hgu")) {
			filterAll = 0;
			filterWifi24 = 1;
			filterWifi5 = 2;

			filterWired = -1;
			filterUnknown = -1;
		} else {
			filterAll = 0;
			filterWifi24 = 1;
			filterWired = 2;
			filterUnknown = 3;

			filterWifi5 = -1;
		}

		deviceList = (ExpandableListView) this
				.findViewById(R.id.expandableListView1);
		LayoutInflater inflater = this.getLayoutInflater();
		
		View convertView = inflater.inflate(R.layout.info_router_header, null, true);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		// Screens no larger than 320x480 px get a 70 px router icon.
		if(height <= 480 && width <= 320){
			imageView.getLayoutParams().height=70;
			imageView.getLayoutParams().width=70;
		}

		// The label is chosen by the exact model key; any other key keeps the layout's text.
		if (prefs.getString("modelo", "").equals("vg-8050")) {
			((TextView) convertView.findViewById(R.id.textView5)).setText("Router Fibra Óptica Comtrend VG8050");
		} else if (prefs.getString("modelo", "").equals("wap-5813n")) {
			((TextView) convertView.findViewById(R.id.textView5)).setText("Router Fibra Óptica Comtrend 5813");
		} else if (prefs.getString("modelo", "").equals("amper")) {
			((TextView) convertView.findViewById(R.id.textView5)).setText("Router Fibra Óptica Amper EG663");
		} else if (prefs.getString("modelo", "").equals("mitrastar")) {
			((TextView) convertView.findViewById(R.id.textView5)).setText("Router Fibra Óptica Mitrastar HGW-2501GN-R2");
		} else if (prefs.getString("modelo", "").equals("hgu")) {
			((TextView) convertView.findViewById(R.id.textView5)).setText("Equipo Acceso Fibra Óptica Askey");
		} else if (prefs.getString("modelo", "").equals("hgu mitra")) {
			((TextView) convertView.findViewById(R.id.textView5)).setText("Equipo Acceso Fibra Óptica Mitrastar");
		}

		// The header row opens the router dialog; OnClickRouter also counts a click, so each tap
		// counts two.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnClickRouter(view);
				StatsTracker.getInstance(AVEquiposHogarActivity.this).countClick();
			}
		});

		deviceList.addHeaderView(convertView);

		deviceList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View view, int groupPosition, int childPosition,
							long id) {
						
						StatsTracker.getInstance(AVEquiposHogarActivity.this).countClick();
						
						// The device comes from the current adapter's groupDevices, while the name
						// and both tags come from the clicked row's views; an empty name is sent
						// as the literal Sin nombre.
						Dispositivo device = ((DeviceListAdapter) deviceList
								.getExpandableListAdapter()).groupDevices.get(
								groupPosition).get(childPosition);

						Intent intent = new Intent(AVEquiposHogarActivity.this,
								AVEquiposHogarDetalleActivity.class);
						intent.putExtra("ip", device.getIp());
						intent.putExtra("mac", device.getMac());
						intent.putExtra(
								"hostname",
								((TextView) view.findViewById(R.id.textView1))
										.getText().toString().length() > 0 ? ((TextView) view
										.findViewById(R.id.textView1))
										.getText().toString() : "Sin nombre");
						// The icon tag (0 to 7) and the status tag (0, 1 or 2) set during binding
						// are passed as strings.
						intent.putExtra("imagendispositivo",
								view.findViewById(R.id.imageView1).getTag()
										.toString());
						intent.putExtra("tipoconexion",
								view.findViewById(R.id.textView2).getTag()
										.toString());
						intent.putExtra("is5ghz", device.selected);
						StatsTracker.getInstance(AVEquiposHogarActivity.this)
								.sendEventWithWifiCounts("38", 0, 0);
						startActivity(intent);

						return true;
					}
				});
		
		new Thread(new Runnable() {
			public void run() {
				try {
					if (WifiUtils.getCurrentSsid(AVEquiposHogarActivity.this)
							.equals("")) {
						throw new NullPointerException();
					}
					// The third argument is 1 when the stored linkspeed is 100 or more, and 0
					// otherwise, including when it is missing and reads as -1.
					scanner = new RouterClient(AVEquiposHogarActivity.this,
							18, new String[]{prefs.getInt("linkspeed",-1)<100?"0":"1"});
					arpEntries = scanner.entries;
					flagEntries = scanner.networks;
					hosts = scanner.links;

					runOnUiThread(new Runnable() {
						public void run() {
							
							processScanResults(false);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Posted from the worker, so it runs only after onCreate returns, by which
					// time progressDialog has been assigned below.
					runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(
									AVEquiposHogarActivity.this,
									"No dispones de conexión a tu Wifi",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

		// Created after the thread starts; this order holds because the thread's callbacks cannot
		// run before onCreate finishes.
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Buscando dispositivos...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Leave the screen if the current SSID can't be read
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		try {
			// The pattern strips one pair of enclosing quotes, so "Home" in quotes becomes Home;
			// the result is discarded and only a thrown exception matters.
			String routerName = connectionInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
		} catch (Exception e) {
			e.printStackTrace();
			onBackPressed();
		}

	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_equipos, menu);

		// Select the correct list of spinner items depending on the model
		FilterAdapter adapter;
		// Uses the same model tests as the filter codes in onCreate, so spinner positions line up
		// with those codes.
		if (prefs.getString("modelo", "").toLowerCase().contains("mitrastar")) {
			adapter = new FilterAdapter(getResources().getStringArray(
					R.array.devices_filter_mitrastar));
		} else if (prefs.getString("modelo", "").toLowerCase().contains("hgu")) {
			adapter = new FilterAdapter(getResources().getStringArray(
					R.array.devices_filter_hgu));
		} else {
			adapter = new FilterAdapter(getResources().getStringArray(
					R.array.devices_filter_not_hgu));
		}

		Spinner spinner = (Spinner) menu.findItem(R.id.dropdown)
				.getActionView();
		spinner.setAdapter(adapter);

		// Returns false so the spinner still handles the touch; a release on a visible spinner
		// sends event 32.
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_UP) {
					if (v.isShown()) {
						StatsTracker.getInstance(AVEquiposHogarActivity.this).sendEvent("32");
					}
				}

				return false;
			}
		});

		// Stores the position as selectedFilter and rebuilds from the current lists without a new
		// scan; each rebuild sends event 34 again when devices is not empty.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v,int position, long id) {
				selectedFilter = position;

				// Rebuild the list with the selected filter
				if (deviceList != null) {
					updateDeviceList(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				StatsTracker.getInstance(AVEquiposHogarActivity.this).sendEvent("32");
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		StatsTracker.getInstance(this).countClick();
		
		// The drawer toggle gets the first chance, so the home case below is reached only when the
		// toggle does not consume the item.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {

		case R.id.actualizar:

			// A scan starts only with a readable SSID; startScan checks again on its thread.
			if (!WifiUtils.getCurrentSsid(AVEquiposHogarActivity.this).equals("")) {
				startScan();
			} else {
				Toast.makeText(this, "No dispones de conexión a tu Wifi",
						Toast.LENGTH_LONG).show();
			}
			
			return true;
			
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Hands each key event to a static hook first, then returns the result of the normal
		// dispatch.
		com.garsavio.android.AutomationHost.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {

		// Back closes the drawer while its list is shown. Otherwise it sends event 47, returns to
		// MainActivity with the same extras as drawer item 0 and finishes; the SSID check in
		// onCreate also ends up here.
		if (drawerList.isShown()) {
			drawerLayout.closeDrawers();
		} else {
			StatsTracker.getInstance(this).sendEvent("47");
			Intent intent = new Intent(AVEquiposHogarActivity.this,
					MainActivity.class);
			intent.putExtra("show_popup_to_connect_wifi_5ghz", false);
			intent.putExtra("norecargar", true);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the same static hook that onResume starts.
		com.garsavio.android.AutomationHost.pauseActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the rows from the existing lists without a new scan, so names and icons saved
		// in preferences in the meantime show up.
		updateDeviceList(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.garsavio.android.AutomationHost.startActivityTracking(this);

		// Model keys containing hgu replace textView3's text with the hgu string; others keep the
		// layout's text.
		if (prefs.getString("modelo", "").contains("hgu")) {
			((TextView) this.findViewById(R.id.textView3))
					.setText(getResources().getString(
							R.string.devices_content_hgu));
		}
	}

}
