/*
 * Holds one port-forwarding rule as seven strings, read only through getters, and passes it
 * between Android components as a Parcelable. writeToParcel packs the fields into one string array
 * in constructor order, and CREATOR unpacks that array by position, so the two must keep the same
 * order.
 */
package com.proyecto.avansis.miwifimovistar.conexiones.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One port-forwarding rule of the router: its name, the device it points at, two port ranges and
 * the protocol text ("TCP", "UDP" or both).
 */
public class Puertos implements Parcelable {

	/**
	 * Every field is text as given; no port is parsed or range-checked.
	 */
	private String ruleName;
	private String ip;
	private String firstPortStart;
	private String firstPortEnd;
	private String secondPortStart;
	private String secondPortEnd;
	private String protocol;

	public Puertos(String ruleName, String ip, String firstPortStart, String firstPortEnd,
			String secondPortStart, String secondPortEnd, String protocol) {
		this.ruleName = ruleName;
		this.ip = ip;
		this.firstPortStart = firstPortStart;
		this.firstPortEnd = firstPortEnd;
		this.secondPortStart = secondPortStart;
		this.secondPortEnd = secondPortEnd;
		this.protocol = protocol;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getIp() {
		return ip;
	}

	public String getFirstPortStart() {
		return firstPortStart;
	}

	public String getFirstPortEnd() {
		return firstPortEnd;
	}

	public String getSecondPortStart() {
		return secondPortStart;
	}

	public String getSecondPortEnd() {
		return secondPortEnd;
	}

	public String getProtocol() {
		return protocol;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the indexes in createFromParcel, so adding a field means extending
		// both.
		dest.writeStringArray(new String[] {ruleName, ip, firstPortStart, firstPortEnd, secondPortStart, secondPortEnd, protocol});
	}

	public static final Parcelable.Creator<Puertos> CREATOR = new Parcelable.Creator<Puertos>() {
		@Override
		public Puertos createFromParcel(Parcel in) {
			String[] f = in.createStringArray();
			// An array shorter than seven throws ArrayIndexOutOfBoundsException.
			return new Puertos(f[0], f[1], f[2], f[3], f[4], f[5], f[6]);
		}

		@Override
		public Puertos[] newArray(int size) {
			// The new array's slots all start as null.
			return new Puertos[size];
		}
	};
}
