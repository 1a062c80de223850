/*
 * Stand-in for the QR encoder screen of the quick-response-code library (not served by any
 * registry): it reads the band's SSID, key and cipher from the app's preferences and shows their
 * WIFI:S:…;T:…;P:…;; QR code (\ ; , : and " escaped in the SSID and key), drawn with zxing core,
 * with the SSID and key as text.
 */
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EncoderActivity extends Activity {
	/** The QR text of the stored network. */
	String contents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean fiveGhz = getIntent().getBooleanExtra("is_5ghz", false);
		SharedPreferences prefs = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);
		String ssid = prefs.getString(fiveGhz ? "ssid5ghz" : "ssid", "");
		String key = prefs.getString(fiveGhz ? "password5ghz" : "password1", "");
		String cipher = prefs.getString(fiveGhz ? "cifrado5ghz" : "cifrado", "");
		String type = cipher.equals("abierta") ? "nopass" : cipher.equalsIgnoreCase("WEP") ? "WEP" : "WPA";
		contents = "WIFI:S:" + escaped(ssid) + ";T:" + type + ";P:" + (type.equals("nopass") ? "" : escaped(key)) + ";;";

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setAdjustViewBounds(true);
		try {
			image.setImageBitmap(encode(contents, 400));
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
		TextView text = new TextView(this);
		text.setText(ssid + "\n" + key);
		layout.addView(image);
		layout.addView(text);
		setContentView(layout);
	}

	/** The text with \ ; , : and " escaped by a backslash, as the WIFI: format asks. */
	private static String escaped(String text) {
		return text.replaceAll("([\\\\;,:\"])", "\\\\$1");
	}

	private static Bitmap encode(String contents, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
