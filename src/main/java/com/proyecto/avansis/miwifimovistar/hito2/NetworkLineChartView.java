package com.proyecto.avansis.miwifimovistar.hito2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The channel chart: one curve per network, each named by its SSID at the curve's peak, the
 * user's own network in bold. The setters run on the scan thread and only keep their values.
 */
public class NetworkLineChartView extends LineChartView {
	private volatile int posInArrayMiWifi = -1;
	private volatile String miRed;
	private volatile ArrayList<String> networkKeys = new ArrayList<String>();
	private volatile ArrayList<ScanResult> resultsIn2GHz;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NetworkLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
	}

	/** The line index of the user's own network. */
	public void setPosInArrayMiWifi(int position) {
		posInArrayMiWifi = position;
	}

	/** The "mac&ssid" key of the user's own network. */
	public void setMiRed(String key) {
		miRed = key;
	}

	/** The "BSSID&SSID" key of every network, in line order. */
	public void setSortedset(TreeSet<String> keys) {
		networkKeys = new ArrayList<String>(keys);
	}

	public void setResultsIn2GHz(ArrayList<ScanResult> results) {
		resultsIn2GHz = results;
	}

	@Override
	public void onDrawChart(Canvas canvas, ArrayList<ChartSet> data) {
		super.onDrawChart(canvas, data);
		ArrayList<String> keys = networkKeys;
		for (int i = 0; i < data.size() && i < keys.size(); i++) {
			ChartEntry peak = null;
			for (ChartEntry entry : data.get(i).getEntries()) {
				if (peak == null || entry.getValue() > peak.getValue()) {
					peak = entry;
				}
			}
			if (peak == null) {
				continue;
			}
			boolean mine = i == posInArrayMiWifi;
			labelPaint.setTypeface(mine ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			labelPaint.setColor(mine ? Color.BLACK : Color.DKGRAY);
			String key = keys.get(i);
			canvas.drawText(key.substring(key.indexOf('&') + 1), peak.getX(), peak.getY() - labelPaint.getTextSize() / 2, labelPaint);
		}
	}
}
