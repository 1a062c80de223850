/*
 * Plots each 2.4 GHz Wi-Fi network from a scan as a smooth peak on a line chart, with the x axis
 * running over channels 1 to 13 and the peak height set by the signal level in dBm. onCreate
 * requests a scan and registers ScanResultReceiver. Its first broadcast rescans on a worker thread
 * and builds one row per network with updateSignalMap. It then draws the chart with buildChart on
 * the UI thread and starts a Timer that calls refreshChart every 4 seconds. refreshChart rescans
 * and, through updateFilteredSignals, rewrites only rows of networks already drawn, keeping the
 * row order fixed by the sorted BSSID&SSID keys so each row stays tied to the same line.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;
import com.proyecto.avansis.miwifimovistar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class LineFragment extends Fragment {

    private WifiManager wifiManager;
    private List<ScanResult> scanResults;
    private ScanResultReceiver scanReceiver;
    /**
     * Scan results whose frequency is at most 2484 MHz, that is, the 2.4 GHz band; replaced by a
     * new list on every scan.
     */
    private ArrayList<ScanResult> results2GHz;
    private int[] graphColors;

    private NetworkLineChartView chartView;
    private Timer refreshTimer;
    private ImageButton playButton;
    private boolean running;
    private SharedPreferences prefs;
    /**
     * One row per network, in the sorted key order of signalMap, each holding 17 points that match
     * xLabels; buildChart makes one line per row, so the row count fixes how many lines the chart
     * has.
     */
    public float[][] sortedValues;
    /**
     * Same shape as sortedValues; refilled on each refresh and pushed into the existing lines by
     * position.
     */
    public float[][] filteredValues;
    /**
     * Channel n is plotted at slot n+1; the two blank slots at each end leave room for the flanks
     * drawn beside channels 1 and 13, and channel 14 lands on slot 15.
     */
    private final String[] xLabels = {"", "", "1", "2", "3", "4", "5", "6", "7", "8",
            "9", "10", "11", "12", "13", "", ""};

    // Channel centre frequencies in MHz; the list index is the channel number
    private static final List<Integer> CHANNEL_FREQUENCIES = new ArrayList<Integer>(
                               Arrays.asList(0, 2412, 2417, 2422, 2427, 2432, 2437,
                                             2442, 2447, 2452, 2457, 2462, 2467,
                                             2472, 2484));
    /**
     * Maps BSSID + "&" + SSID to that network's 17-point row; a later result with the same key
     * replaces the earlier one.
     */
    HashMap<String, float[]> signalMap;
    private String channel;


    public LineFragment() {
        // Created once here so onCreate registers, and onDestroy unregisters, the same instance.
        scanReceiver = new ScanResultReceiver();
        results2GHz = new ArrayList<ScanResult>();
    }



    /**
     * Draws the chart for indexes 0 to 2, which all take the same path; any other index does
     * nothing. Once the show animation ends, the end action waits 500 ms on a Handler created
     * inside it, so it binds to the looper of whichever thread runs that action, and then calls
     * resetPlayButton.
     */
    private void startTimedAnimation(int index, final LineChartView chart, final ImageButton play) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetPlayButton(play);
                    }
                }, 500);
            }
        };

        switch (index) {
            case 0:
            case 1:
            case 2: buildChart(chart, action);
                break;
        }
    }

    private void resetPlayButton(final ImageButton play) {
    }


    /**
     * Rebuilds signalMap and sortedValues from a scan: each network becomes a row of -100 (the
     * chart floor) except a peak at its channel slot and a lower point on each side. Rows are
     * copied in TreeSet order of their keys, and the key equal (ignoring case) to the saved
     * "mac"&"ssid" pair has its row position and key handed to the chart. Uses prefs and
     * chartView, so it must run after onCreate and onCreateView.
     */
    private void updateSignalMap(ArrayList<ScanResult> results2GHz) {
        signalMap = new HashMap<>();
        //Each AP has a list with the power for each channel
       sortedValues = new float[results2GHz.size()][17];

        for (int i = 0; i < results2GHz.size(); i++) {
            // indexOf turns the centre frequency into a channel number, e.g. 2437 MHz gives 6,
            // which is drawn at slot 7.
            int index = CHANNEL_FREQUENCIES.indexOf(results2GHz.get(i).frequency);
            float power = results2GHz.get(i).level;
            if (results2GHz.get(i).level < -60) {
            }
            float[] values;
            switch (index) {
                case 1:
                    // Flank value is power - (power + 100) / 4.5, the peak lowered by a share of
                    // its height above -100: a level of -55 gives 45 / 4.5 = 10, so the flanks sit
                    // at -65; a level of -100 keeps them at -100.
                    values = new float[]{-100, ((power + 100) / 4.5f - power) * -1,
                            power, ((power + 100) / 4.5f - power) * -1,
                            -100, -100, -100, -100, -100, -100, -100,
                            -100, -100, -100, -100, -100, -100};
                    break;
                // Channel 13: peak at slot 14, flanks at slots 13 and 15, slot 16 stays at the
                // floor.
                case 13:
                    values = new float[]{-100, -100, -100, -100, -100, -100, -100, -100, -100,
                            -100, -100, -100, -100, ((power + 100) / 4.5f - power) * -1,
                            power, ((power + 100) / 4.5f - power) * -1, -100};
                    break;
                default:
                    values = new float[]{-100, -100, -100, -100, -100, -100, -100, -100, -100,
                            -100, -100, -100, -100, -100, -100, -100, -100};
                    // Looks for slot index + 1, writes the peak there and both neighbours, then
                    // stops; channel 14 (2484 MHz) puts the peak at slot 15 with flanks at 14 and
                    // 16.
                    for (int j = 0; j < values.length; j++) {
                        // the first channel is zero!!!
                        if (j == index + 1) {
                            values[j] = power;
                            values[j - 1] = ((power + 100) / 4.5f - power) * -1;
                            values[++j] = ((power + 100) / 4.5f - power) * -1;
                            break;
                        }

                    }
                    break;
            }
            signalMap.put(results2GHz.get(i).BSSID + "&" + results2GHz.get(i).SSID, values);
            Log.e("wifi",results2GHz.get(i).SSID+" "+index+""+values.toString());
        }

        // Sorting makes row order depend only on the key set, so updateFilteredSignals, which
        // sorts the same keys, lines its rows up with the lines drawn from these.
        TreeSet<String> sortedset = new TreeSet<String>(signalMap.keySet());
        int i = 0;
        for (String key : sortedset) {
            Log.e("orden",key);
            if(key.equalsIgnoreCase(prefs.getString("mac", "")+"&"+prefs.getString("ssid", "")+""))
            {
                chartView.setPosInArrayMiWifi(i);
                chartView.setMiRed(prefs.getString("mac", "")+"&"+prefs.getString("ssid", "")+"");
            }
            sortedValues[i++] = signalMap.get(key);
        }
        chartView.setSortedset(sortedset);
    }

    /**
     * Called on each 4-second Timer tick; indexes 0 to 2 all refresh the chart, and any other
     * index does nothing.
     */
    private void updateTimedChart(int index, final LineChartView chart, final ImageButton play) {
        switch (index) {
            case 0:
            case 1:
            case 2:refreshChart(chart);
                break;
        }
    }

    /**
     * Método que filtra los valores de todas las Redes WiFi de las que se ha obtenido su potencia
     * determinando de este modo la potencia que tienen en cada uno de los canales del espectro destinados a ese fin.
     */
    private void updateFilteredSignals(ArrayList<ScanResult> results2GHz) {
        // Sized from sortedValues rather than the new scan, so the row count matches the lines
        // buildChart already added.
        filteredValues = new float[sortedValues.length][17];
        for (int i = 0; i < results2GHz.size(); i++) {
            int index = CHANNEL_FREQUENCIES.indexOf(results2GHz.get(i).frequency);
            float power = results2GHz.get(i).level;
            if (results2GHz.get(i).level < -60) {
            }
            float[] values;
            switch (index) {
                case 1:
                    values = new float[]{-100, ((power + 100) / 4.5f - power) * -1f,
                            power, ((power + 100) / 4.5f - power) * -1f,
                            -100, -100, -100, -100, -100, -100, -100,
                            -100, -100, -100, -100, -100, -100};
                    break;
                case 13:
                    values = new float[]{-100, -100, -100, -100, -100, -100, -100, -100, -100,
                            -100, -100, -100, -100, ((power + 100) / 4.5f - power) * -1f,
                            power, ((power + 100) / 4.5f - power) * -1f, -100};
                    break;
                default:
                    values = new float[]{-100, -100, -100, -100, -100, -100, -100, -100, -100,
                            -100, -100, -100, -100, -100, -100, -100, -100};
                    for (int j = 0; j < values.length; j++) {
                        // the first channel is zero!!!
                        if (j == index + 1) {
                            values[j] = power;
                            values[j - 1] = ((power + 100) / 4.5f - power) * -1f;
                            values[++j] = ((power + 100) / 4.5f - power) * -1f;
                            break;
                        }

                    }
                    break;
            }
            // Only networks already in signalMap get new values: networks that appear after the
            // chart was built are left out, and ones that drop out keep their last row, so no line
            // is added or removed.
            if(signalMap.containsKey(results2GHz.get(i).BSSID + "&" + results2GHz.get(i).SSID)) {
                signalMap.put(results2GHz.get(i).BSSID + "&" + results2GHz.get(i).SSID, values);
            }
        }

        // The key set is unchanged since updateSignalMap, so sorting gives the same order and row
        // i still belongs to line i.
        TreeSet<String> sortedset = new TreeSet<String>(signalMap.keySet());
        int i = 0;
        for (String key : sortedset) {
            filteredValues[i++] = signalMap.get(key);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.line, container, false);

        // Line colours, reused in turn by buildChart once every entry has been used.
        graphColors = getResources().getIntArray(R.array.graph_color_arr);

        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
      prefs = getActivity().getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);
        channel = Integer.toString(prefs.getInt("canal", 0));

        running = true;

        chartView = (NetworkLineChartView) root.findViewById(R.id.linechart3);
        playButton = (ImageButton) root.findViewById(R.id.play3);
        chartView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // add left/right padding to keep first and last labels in frame
                float density = getResources().getDisplayMetrics().density;
                // Adding 0.5 rounds dp to the nearest pixel: 12 dp at density 2.625 is 31.5, plus
                // 0.5 gives 32 px. The bottom padding is half the chart's current height.
                chartView.setPadding((int)(12*density + 0.5),(int)(20*density + 0.5), (int)(12*density + 0.5), chartView.getHeight()/2);

            }
        });
        // The play button is hidden; the chart draws and refreshes without it.
        playButton.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        prefs = getActivity().getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);

        // Requests the first scan; its completion arrives through scanReceiver, registered below.
        wifiManager.startScan();
        // Takes whatever results the manager holds now; the list is replaced when the broadcast is
        // handled.
        scanResults = wifiManager.getScanResults();
        results2GHz = new ArrayList<ScanResult>();
        for (ScanResult result: scanResults) {
            if (result.frequency <= 2484)
                results2GHz.add(result);
        }

        // The receiver unregisters itself after its first broadcast, so only that broadcast builds
        // the chart.
        getActivity().registerReceiver(scanReceiver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }


    /**
     * Clears tooltips, rescans, updates the rows in place and redraws. Needs signalMap and
     * sortedValues from updateSignalMap, so it only works after the first broadcast has been
     * handled.
     */
    public void refreshChart(LineChartView chart) {
        //reset tooltips
        chart.dismissAllTooltips();
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        results2GHz = new ArrayList<ScanResult>();
        for (ScanResult result: scanResults) {
            if (result.frequency <= 2484)
                results2GHz.add(result);
        }
        updateFilteredSignals(results2GHz);


        // updateValues addresses lines by position, which is why the row order must match the
        // order used in buildChart.
        for (int i = 0; i < filteredValues.length; i++)
            chart.updateValues(i, filteredValues[i]);
        chart.notifyDataUpdate();
    }

    /**
     * Adds one smoothed line per sortedValues row, coloured graphColors[i % length]. It sets a y
     * range of -100 to -30 in steps of 10 with a horizontal grid, then runs the show animation,
     * and action runs when it ends.
     */
    public void buildChart(LineChartView chart, Runnable action) {

        Tooltip tooltip = new Tooltip(getActivity(), R.layout.linechart_three_tooltip, R.id.value);

        // These property animations need API 14 or later; on older devices the tooltip is shown
        // without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tooltip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                                      PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                                      PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));

            tooltip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
                                     PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                                     PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
        }

        chart.setTooltips(tooltip);



        for (int i = 0; i < sortedValues.length; i++) {
            LineSet lineSet = new LineSet(xLabels, sortedValues[i]);
            lineSet.setColor(graphColors[i%graphColors.length])
                    .setThickness(Tools.fromDpToPx(1))
                    .setFill(getResources().getColor(R.color.colorPrimary))
                    .setSmooth(true);

            chart.addData(lineSet);
        }

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#308E9196"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(Tools.fromDpToPx(1));


        // The lower bound -100 matches the floor value given to every empty slot in a row.
        chart.setBorderSpacing(Tools.fromDpToPx(0))
                .setXLabels(AxisController.LabelPosition.INSIDE)
                .setLabelsColor(Color.parseColor("#304a00"))
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setXAxis(true)
                .setYAxis(false)
                .setAxisBorderValues(-100, -30, 10)
                .setGrid(ChartView.GridType.HORIZONTAL, gridPaint);

        chart.show(new com.db.chart.view.animation.Animation().setEndAction(action));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Timer exists only once the first scan broadcast has been handled.
        if (refreshTimer != null)  {
            refreshTimer.cancel();
        }
        // The receiver is still registered when no scan broadcast has come yet.
        try {
            getActivity().unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            // Already removed by its first broadcast.
        }

    }

    /**
     * Acts once: on the scan broadcast it builds the chart and starts the refresh Timer, then
     * unregisters itself. Scanning and row building run on a new thread; chart drawing and every
     * Timer tick are posted back to the UI thread with runOnUiThread.
     */
    private class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("onReceive", "onReceive");
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        wifiManager.startScan();
                        scanResults = wifiManager.getScanResults();
                        results2GHz = new ArrayList<ScanResult>();
                        for (ScanResult result: scanResults) {
                            if (result.frequency <= 2484)
                                results2GHz.add(result);
                        }

                        updateSignalMap(results2GHz);
                        chartView.setResultsIn2GHz(results2GHz);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startTimedAnimation(2, chartView, playButton);

                                // Delay 0 runs the first refresh straight after the build, then
                                // one every 4000 ms; each tick is posted to the UI thread because
                                // the TimerTask runs on the Timer's own thread.
                                refreshTimer = new Timer();

                                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A failed refresh is printed instead of crashing
                                                // the UI thread, and later ticks still run.
                                                try {
                                                    updateTimedChart(2,    chartView, playButton);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }, 0, 4*1000);
                            }
                        });
                    }
                }).start();

            }

            // Runs for any action, right after the thread starts, so later broadcasts never reach
            // this receiver; onDestroy's own unregister call then throws and is ignored.
            try {

                getActivity().unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



}
