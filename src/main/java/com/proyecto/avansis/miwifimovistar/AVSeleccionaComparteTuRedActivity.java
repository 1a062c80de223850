/*
 * Lets the user join a Wi-Fi network through the system network picker or by scanning a Wi-Fi QR
 * code, then opens the next screen once the connection completes. A scan result is parsed into the
 * ssid, password and security fields. A worker thread then drops the current network and connects
 * with those values, while a 30-second delayed check shows a failure dialog if the progress dialog
 * is still up. onResume registers one of two supplicant-state receivers, chosen by the
 * test_connection extra. Each receiver unregisters itself on COMPLETED, waits for a non-empty
 * SSID, and then starts MainActivity or InicioActivity depending on saved preferences.
 */
package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.hito2.InicioActivity;
import com.proyecto.avansis.miwifimovistar.hito2.TutorialActivity;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;

import java.util.List;

public class AVSeleccionaComparteTuRedActivity extends FragmentActivity {

    private Button manualButton;
    private WifiManager wifiManager;
    private Button qrButton;
    /**
     * Shared by the QR connect flow and both receivers. The receivers reuse it if it is already
     * showing, and the 30-second timeout reads isShowing() to decide whether the attempt failed.
     */
    private ProgressDialog progressDialog;
    /**
     * True after the user chose the system picker, false for the QR path. On success the receivers
     * read it to pick stats event "5" or "3".
     */
    private boolean manualConnection = false;
    /**
     * Set from the "test_connection" extra, which defaults to true. True registers
     * SupplicantStateReceiver in onResume; false registers ConnectionStateReceiver.
     */
    private boolean testConnection = false;
    /**
     * Set from the "from_inicio" extra. When true, onBackPressed does not relaunch MainActivity.
     */
    private boolean fromInicio = false;
    private boolean pendingFlag = false;

    private SharedPreferences prefs;

    /**
     * Both receivers stay null until onResume creates them. The null checks there stop a second
     * instance being registered on later resumes.
     */
    private ConnectionStateReceiver legacyReceiver;
    private SupplicantStateReceiver stateReceiver;

    /**
     * Created on the UI thread by each QR connect attempt and holds the 30-second timeout. It
     * stays null on the manual path, which is why the receivers wrap removeMessages in a try.
     */
    private Handler handler;

    /**
     * Set by parseQrPayload; decides whether a scan result leads to a connect attempt or to the
     * invalid-code dialog.
     */
    private boolean isWifiCode = false;
    /**
     * parseQrPayload overwrites only the keys present in a code, so these values carry over
     * between scans. A code without a T entry keeps security at "WPA" and takes the WPA branch in
     * connectToScannedWifi.
     */
    private String ssid = "";
    private String password = "";
    private String security = "WPA";

    private boolean extraFlag = false;

    /**
     * Opens the scanner only when the device reports a rear camera; otherwise it shows a toast.
     * The view argument is not read, so the retry button can pass null.
     */
    private void startQrScan(View view) {

         if (hasRearCamera()) {

             Intent i = new Intent(this, ZBarScannerActivity.class);
             // 64: QR code scan mode
             i.putExtra("SCAN_MODES", new int[]{64});
             // The result comes back to onActivityResult, which checks only resultCode, not this
             // request code.
             startActivityForResult(i, 1);

         } else
            Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the failure message with two choices. The manual choice opens the system Wi-Fi picker,
     * and the retry choice clears manualConnection and reopens the scanner.
     */
    private void showConnectionFailure(CharSequence msg) {

        final MovistarDialog dialog = new MovistarDialog (this, new CharSequence[]{msg}, false, true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CONECTAR\nMANUALMENTE", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dlg, int arg1) {
                StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();

                manualConnection = true;
                dialog.dismiss();


                // Builds the device name without repeating the maker. For maker "X" and model "X
                // A1" the result is "X A1"; for model "A1" it is "X A1".
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                String deviceName = null;
                if (model.startsWith(manufacturer))
                    deviceName = model;
                else
                    deviceName = manufacturer + " " + model;
                Intent screen;
                screen = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);

                // Devices whose name contains one of these model strings get the picker in a new
                // task. Every other device gets NO_HISTORY, so the picker drops out of the back
                // stack once left.
                if (deviceName.toUpperCase().contains("HUAWEI P7-L10")
                        || deviceName.toUpperCase().contains("HUAWEI ALE-L21") || deviceName.toUpperCase().contains("HUAWEI M300")
                        || deviceName.toUpperCase().contains("HUAWEI CRR-L09") || deviceName.toUpperCase().contains("HUAWEI GRA-L09"))
                    screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                else
                    screen.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);


                startActivity(screen);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "VOLVER A\n INTENTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int arg1) {
                StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();
                // Clearing the flag makes a later successful connection count as a QR connection.
                manualConnection = false;
                dialog.dismiss();
                startQrScan(null);
            }
        });
        dialog.show();


    }

    /**
     * Reads codes shaped like WIFI:T:WPA;S:home;P:secret;; by splitting on ";" and then on ":". In
     * that example the first piece gives ["WIFI","T","WPA"], which has three parts, so
     * displacement 1 skips the prefix and key T sets security to "WPA". "S:home" and "P:secret"
     * have two parts and are read from index 0. Pieces without a value fail the bound check and
     * are skipped.
     */
    private void parseQrPayload(String payload) {

        String[] params = payload.split(";");
        String[] prefix = params[0].split(":");

        // The prefix check ignores case, so "wifi:" and "WIFI:" both match. Any other prefix
        // leaves isWifiCode false and all three fields untouched.
        isWifiCode = prefix[0].toLowerCase().equals("wifi");

        if (isWifiCode) {

            for (int i=0; i<params.length; ++i) {

                String[] pair = params[i].split(":");
                int displacement = pair.length == 3 ? 1 : 0;
                if (displacement+1 < pair.length) {

                    if (pair[displacement].toLowerCase().equals("t")) {

                        security = pair[displacement+1];
                    } else if (pair[displacement].toLowerCase().equals("s")) {

                        ssid = pair[displacement+1];
                    } else if (pair[displacement].toLowerCase().equals("p")) {

                        password = pair[displacement+1];
                    }
                }
            }
        }
    }

    /**
     * FEATURE_CAMERA is the platform feature for a rear-facing camera, so front-only devices
     * report false.
     */
    private boolean hasRearCamera() {

        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Shows a non-cancellable "Conectando..." dialog and starts a worker thread that removes the
     * current network and joins the scanned one. It also posts a 30-second check on the UI thread.
     * Success is detected elsewhere, by the registered receiver.
     */
    private void connectToScannedWifi() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Conectando...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Thread connectionThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Disables, removes and saves away the network the device is on now, so the
                // scanned network is joined in its place.
                int currentId = wifiManager.getConnectionInfo().getNetworkId();
                wifiManager.disableNetwork(currentId);
                wifiManager.removeNetwork(currentId);
                wifiManager.saveConfiguration();
                try {
                    // Leaves a 5-second gap between removing the old network and adding the new
                    // one. An interrupt only prints the trace and the thread carries on.
                    Thread.sleep(5000);
                }catch (InterruptedException e){

                    e.printStackTrace();
                }

                // "nopass" is matched exactly and leads to an open-network join. Any security text
                // containing "wpa" in any case (WPA, WPA2) passes false as the fourth argument;
                // any other text, for example WEP, passes true. The SSID and password are trimmed
                // in every case.
                if (!security.equals("nopass")) {

                    if (security.toLowerCase().contains("wpa")) {

                        WifiUtils.connectSecureNetwork(AVSeleccionaComparteTuRedActivity.this, ssid.trim(), password.trim(), false, false);
                    } else {
                        WifiUtils.connectSecureNetwork(AVSeleccionaComparteTuRedActivity.this, ssid.trim(), password.trim(), true, false);
                    }
                } else {
                    WifiUtils.connectOpenNetwork(AVSeleccionaComparteTuRedActivity.this, ssid.trim());
                }
            }

        });
        connectionThread.start();

        // The handler is created on the UI thread, so the delayed check runs there and may touch
        // the dialog directly.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // A dialog still showing after 30 seconds counts as a failed attempt: it is
                // dismissed, event "4" is sent and the failure dialog opens. Each step has its own
                // try, so an error dismissing the dialog does not stop the message.
                if (progressDialog.isShowing()) {

                    try {

                        progressDialog.dismiss();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    try {

                        StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).sendEvent("4");
                        showConnectionFailure("No es posible conectar a la Wifi. Puede que el código QR ya no sea válido o que" +
                                " tu móvil no sea compatible con esta Wifi.");

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

        }, 30000);
    }

    /**
     * Counts the click, then shows the QR-check title and content string resources in a dialog.
     */
    public void OnClickHelp1 (View v)
    {
        StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();

        CharSequence title = getResources().getText(R.string.popup_check_QR_title);
        CharSequence content = getResources().getText(R.string.popup_check_QR_content);
        final MovistarDialog dialog = new MovistarDialog(AVSeleccionaComparteTuRedActivity.this,title,content, false, true);
        dialog.show();
    }

    /**
     * Every key event is passed to AutomationHost first, then dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { 
		com.garsavio.android.AutomationHost.dispatchKeyEvent(event); 
		return super.dispatchKeyEvent(event); 
	}

    //When result has been recieved by calling activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled; a cancelled scan leaves the screen as it was.
        if (resultCode == RESULT_OK) {

            // Fills isWifiCode, ssid, password and security from the scanner's SCAN_RESULT text
            // before the branch below reads isWifiCode.
            parseQrPayload(data.getStringExtra("SCAN_RESULT"));

            if (isWifiCode) {

                connectToScannedWifi();
            } else {

                (new Handler()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Sends the same event "4" as the 30-second timeout, then
                                        // explains that the code is not a Wi-Fi code.
                                        StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).sendEvent("4");

                                        showConnectionFailure("Este código QR no es válido para conectarse a una Wifi.");
                                    }
                                });
                            }
                        }, 100);
            }
        }
    }

    @Override
    public void onBackPressed(){
        // super finishes this screen first. MainActivity is then started with "norecargar" only
        // when some SSID is current (getCurrentSsid is not "") and the screen was not opened with
        // from_inicio. The action-bar home item also comes through here.
        super.onBackPressed();
        StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();
        if(!WifiUtils.getCurrentSsid(this).equals("")&&!fromInicio){
            Intent intento = new Intent(this, MainActivity.class);
            intento.putExtra("norecargar",true);
            startActivity(intento);
        }
    }

    /**
     * NewApi is suppressed for getActionBar.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.selecciona_tu_red_menu);

        // The up arrow is shown only while the device is on a network.
        if(!WifiUtils.getCurrentSsid(this).equals(""))
            getActionBar().setDisplayHomeAsUpEnabled(true);

        // This local manager shadows the field. It disables every saved network except the current
        // one, so the device does not hop to another saved network. Any exception in this block,
        // for example from a null network list, is printed and ignored.
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        try {  
            int currentNetId = wifiManager.getConnectionInfo().getNetworkId();  

            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();  
            for(WifiConfiguration wc : networks) {  
                String ssid = wc.SSID;  
                ssid = ssid.replaceAll("^\"(.*)\"$", "$1");  
                if(currentNetId != wc.networkId)  
                    wifiManager.disableNetwork(wc.networkId);  
                Log.d("check","removing wifi");
            }  
            wifiManager.saveConfiguration();  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        } 

        // These preferences are read later by the receivers: ssid, ssid5ghz, connected_wifi_5ghz,
        // mac, password_router and modelo.
        this.prefs = this.getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);

        this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Wi-Fi is switched on so that both the picker and the QR join have a working radio.
        this.wifiManager.setWifiEnabled(true);

        this.manualButton = (Button) findViewById(R.id.seleccionmanual);

        this.qrButton = (Button) findViewById(R.id.conectarQR);

        // Same picker launch as the failure dialog's manual button. Setting manualConnection makes
        // a later success report event "5".
        this.manualButton.setOnClickListener(new View.OnClickListener() {
            ///Open the system Wi-Fi picker
            public void onClick(View v) {
                StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();

                manualConnection = true;

                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                String deviceName = null;
                if (model.startsWith(manufacturer))
                    deviceName = model;
                else
                    deviceName = manufacturer + " " + model;
                Intent screen;
                screen = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);

                if (deviceName.toUpperCase().contains("HUAWEI P7-L10")
                        || deviceName.toUpperCase().contains("HUAWEI ALE-L21") || deviceName.toUpperCase().contains("HUAWEI M300")
                        || deviceName.toUpperCase().contains("HUAWEI ALE-L21") || deviceName.toUpperCase().contains("HUAWEI CRR-L09")
                        || deviceName.toUpperCase().contains("HUAWEI GRA-L09"))
                    screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                else
                    screen.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);


                startActivity(screen);

            }
        });

        // Clears manualConnection so a success counts as a QR connection, then opens the scanner.
        this.qrButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();

                manualConnection = false;
                startQrScan(v);
            }
        });

        // The default is true, so without the extra onResume registers SupplicantStateReceiver.
        this.testConnection = getIntent().getBooleanExtra("test_connection", true);

        this.fromInicio = getIntent().getBooleanExtra("from_inicio", false);

    }

    ///Create contextual menu (adding items)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the R.id.empty item, which onOptionsItemSelected turns into a
        // popup.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_vacio, menu);
        return true;
    }
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation reuses onBackPressed, so the same MainActivity relaunch rule applies.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            // The popup is anchored on the empty item's view, and each title is wrapped in a span
            // that draws it black.
            case R.id.empty:
                View view = findViewById(R.id.empty);
                PopupMenu popup = new PopupMenu(this,view);
                popup.inflate(R.menu.menu_contextual_seleccion);
                for (int i=0;i<popup.getMenu().size();i++) {
                    MenuItem ni=popup.getMenu().getItem(i);
                    SpannableString s = new SpannableString(popup.getMenu().getItem(i).getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                    ni.setTitle(s);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();
                        switch (item.getItemId()) {
                            case R.id.tutorial:
                                StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).countClick();
                                // Window animations are turned off before the tutorial opens;
                                // from_welcome is passed as false.
                                getWindow().setWindowAnimations(0);
                                Intent intentTutorial = new Intent(AVSeleccionaComparteTuRedActivity.this, TutorialActivity.class);
                                intentTutorial.putExtra("from_welcome",false);
                                startActivity(intentTutorial);
                                break;
                        }
                        // Returning false leaves the click unconsumed by this listener.
                        return false;
                    }
                });
                popup.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause(){
		super.onPause();
    	// super.onPause runs first, then AutomationHost is told the activity paused.
    	com.garsavio.android.AutomationHost.pauseActivity(this);
    }


    public void onResume(){
        super.onResume();
        com.garsavio.android.AutomationHost.startActivityTracking(this);

        // Exactly one receiver type is registered, chosen by testConnection. Nothing here
        // unregisters it; each receiver unregisters itself when it acts on COMPLETED.
        if (this.testConnection && stateReceiver == null) {
            stateReceiver = new SupplicantStateReceiver();
            registerReceiver(stateReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        }
        else if (!this.testConnection && legacyReceiver == null) {

            legacyReceiver = new ConnectionStateReceiver();
            registerReceiver(legacyReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        }
    }

    /**
     * Used when test_connection is false. After handling COMPLETED it shows progress, waits on a
     * worker thread for a non-empty SSID, sends the success event and then runs NetworkCheckTask
     * on the UI thread to pick the next screen.
     */
    private class ConnectionStateReceiver extends BroadcastReceiver {

        /**
         * Field initializers read prefs when the receiver is built. This works because onResume
         * builds it only after onCreate has assigned prefs.
         */
        private String connectedSsid = prefs.getString("ssid", "");
        /**
         * Set once COMPLETED is handled, so later COMPLETED broadcasts are ignored.
         */
        private boolean handled = false;
        private boolean firstEvent = true; //The first COMPLETED event is ignored

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("check", "checking wifi state...");
            // The state comes from WifiManager at delivery time, not from the broadcast's extras.
            SupplicantState state = wifiManager.getConnectionInfo().getSupplicantState();
            Log.d("check","supplicant state: "+state);
            if (state.equals(SupplicantState.COMPLETED) && !handled){
                if(firstEvent) {
                    firstEvent = false;
                }else {
                    unregisterReceiver(this);



                    // An existing dialog from a QR attempt is reused, so only one progress dialog
                    // is shown.
                    if(progressDialog == null || !progressDialog.isShowing()){
                        progressDialog = new ProgressDialog(AVSeleccionaComparteTuRedActivity.this);
                        progressDialog.setMessage("Conectando...");
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }
                    handled = true;
                    Thread conThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Spins until the current SSID, with surrounding quotes removed, is
                            // non-empty.
                            while (WifiUtils.getCurrentSsid(AVSeleccionaComparteTuRedActivity.this).replaceAll("^\"(.*)\"$", "$1").equals("")){}
                            StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).sendEvent(manualConnection ? "5" : "3");
                            try{
                                // The try covers the case where handler is still null because no
                                // QR attempt created it.
                                handler.removeMessages(0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            AVSeleccionaComparteTuRedActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The context from onReceive is handed to the task, which
                                    // waits on it in the background.
                                    new NetworkCheckTask().execute(new Context[]{context});
                                }
                            });
                            Log.d("check", "wifi enabled and connected");
                        };
                    });
                    conThread.start();
                }
            } else if (state.equals(SupplicantState.SCANNING)){
                Log.d("check","wifi scanning");



            }else if (state.equals(SupplicantState.DISCONNECTED)) {

                Log.d("check", "wifi disconnected");

            } else if (state.equals(SupplicantState.INACTIVE)) {

                Log.d("check", "wifi inactive");

            }else{
                // Any state not named above, such as ASSOCIATING or AUTHENTICATING, logs and
                // switches Wi-Fi on again.
                Log.d("check", "wifi connecting");
                wifiManager.setWifiEnabled(true);
            }
        }

        /**
         * Raw AsyncTask: doInBackground blocks until WifiUtils reports Wi-Fi connected and returns
         * the same context. onPostExecute then runs routeByNetwork with it on the UI thread.
         */
        private class NetworkCheckTask extends AsyncTask {

            @Override
            protected void onPreExecute() {}

            @Override
            protected Context doInBackground(Object... params) {

                return waitForNetwork((Context[]) params);
            }

            protected Context waitForNetwork(Context... res) {

                while(!WifiUtils.isWifiConnected(res[0])) {}
                return res[0];
            }

            @Override
            protected void onPostExecute(Object result) {

                routeByNetwork((Context) result);
            }

            /**
             * Picks the next screen from saved router data. Every branch that navigates uses
             * CLEAR_TOP and finishes this screen.
             */
            protected void routeByNetwork(Context context) {

                if (WifiUtils.isWifiConnected(context)) {

                    // True when the current SSID, quotes removed, differs from the stored name for
                    // the active band: "ssid" when connected_wifi_5ghz is false, "ssid5ghz" when
                    // it is true. For example, with the flag false, ssid "Casa" and current
                    // "Casa_5G", this branch is taken.
                    if( (!prefs.getBoolean("connected_wifi_5ghz", false)
                            && !prefs.getString("ssid","").equals(wifiManager.getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1")))
                            || (prefs.getBoolean("connected_wifi_5ghz", false)
                            && !prefs.getString("ssid5ghz","").equals(wifiManager.getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1")))){
                        // For a stored modelo containing "hgu", a current SSID matching either
                        // stored band name updates connected_wifi_5ghz to that band. In the
                        // example above, "Casa_5G" equal to ssid5ghz sets the flag to true.
                        if (prefs.getString("modelo", "").contains("hgu")) {
                            // The band check runs only when connected_wifi_5ghz has been saved
                            // before; otherwise InicioActivity opens.
                            if (prefs.contains("connected_wifi_5ghz") && (WifiUtils.getCurrentSsid(AVSeleccionaComparteTuRedActivity.this).replaceAll("^\"(.*)\"$", "$1")
                                    .equals(prefs.getString("ssid", "")) || WifiUtils.getCurrentSsid(AVSeleccionaComparteTuRedActivity.this).replaceAll("^\"(.*)\"$", "$1")
                                    .equals(prefs.getString("ssid5ghz", "")))) {

                                if (WifiUtils.getCurrentSsid(AVSeleccionaComparteTuRedActivity.this).replaceAll("^\"(.*)\"$", "$1")
                                        .equals(prefs.getString("ssid", ""))) {

                                    prefs.edit().putBoolean("connected_wifi_5ghz", false).commit();

                                } else if (WifiUtils.getCurrentSsid(AVSeleccionaComparteTuRedActivity.this).replaceAll("^\"(.*)\"$", "$1")
                                        .equals(prefs.getString("ssid5ghz", ""))) {

                                    prefs.edit().putBoolean("connected_wifi_5ghz", true).commit();
                                }

                                // With a saved router password the user goes straight to
                                // MainActivity; without one, to InicioActivity.
                                if (!prefs.getString("password_router", "").equals("")) {
                                    Intent intent = new Intent().setClass(AVSeleccionaComparteTuRedActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent().setClass(AVSeleccionaComparteTuRedActivity.this, InicioActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent().setClass(AVSeleccionaComparteTuRedActivity.this, InicioActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        } else {

                            // For any other model the saved router password is dropped before
                            // InicioActivity opens.
                            prefs.edit().remove("password_router").commit();
                            Intent intent = new Intent().setClass(AVSeleccionaComparteTuRedActivity.this, InicioActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    }
                    else {
                        // The SSID matches the active band. MainActivity is chosen only when a
                        // router password is saved and the stored mac equals the current BSSID,
                        // ignoring case.
                        if(!prefs.getString("password_router","").equals("") && prefs.contains("mac") && prefs.getString("mac","").equalsIgnoreCase(wifiManager.getConnectionInfo().getBSSID())){
                            Intent intent = new Intent(AVSeleccionaComparteTuRedActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent().setClass(AVSeleccionaComparteTuRedActivity.this, InicioActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

                } else {

                    // If Wi-Fi dropped again after the wait, only the dialog is dismissed and the
                    // user stays on this screen.
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Used when test_connection is true. It acts on the first COMPLETED state without any band
     * check: it waits for a non-empty SSID, sends the success event and picks the next screen on
     * the UI thread.
     */
    private class SupplicantStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            SupplicantState state = wifiManager.getConnectionInfo().getSupplicantState();
            Log.d("check","supplicant state: "+state);

            if (state.equals(SupplicantState.COMPLETED)){

                // Unregistering first means broadcasts arriving while the worker thread runs are
                // not received.
                unregisterReceiver(this);

                if(progressDialog == null || !progressDialog.isShowing()){
                    progressDialog = new ProgressDialog(AVSeleccionaComparteTuRedActivity.this);
                    progressDialog.setMessage("Conectando...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                Thread conThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        while (WifiUtils.getCurrentSsid(AVSeleccionaComparteTuRedActivity.this).replaceAll("^\"(.*)\"$", "$1").equals("")) {}

                        StatsTracker.getInstance(AVSeleccionaComparteTuRedActivity.this).sendEvent(manualConnection ? "5" : "3");
                        try {

                            handler.removeMessages(0);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        AVSeleccionaComparteTuRedActivity.this.runOnUiThread(new Runnable() {
                            public void run() {

                                // MainActivity opens, with "norecargar" and CLEAR_TOP, only when a
                                // router password is saved and the stored mac equals the current
                                // BSSID ignoring case. Otherwise InicioActivity opens without
                                // CLEAR_TOP.
                                if(!prefs.getString("password_router","").equals("") && prefs.contains("mac") && prefs.getString("mac","").equalsIgnoreCase(wifiManager.getConnectionInfo().getBSSID())){

                                    Intent intent = new Intent().setClass(AVSeleccionaComparteTuRedActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("norecargar", true);
                                    startActivity(intent);
                                    finish();

                                }else{

                                    Intent intent = new Intent().setClass(AVSeleccionaComparteTuRedActivity.this, InicioActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                // The progress dialog is dismissed after the next screen has been
                                // started and finish() called.
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
                conThread.start();
            }
        }
    }
}
