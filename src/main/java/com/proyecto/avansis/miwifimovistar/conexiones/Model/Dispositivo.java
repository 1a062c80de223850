/*
 * Holds one network device: its name, addresses, port list, description, status, type and
 * connection type, plus a public selected flag. It is Parcelable, but only name, ip, mac and ports
 * are written and read back. A device rebuilt from a Parcel therefore has a null image,
 * description, status and type, an empty password, connection type 0 and selected false.
 */
package com.proyecto.avansis.miwifimovistar.conexiones.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.util.ArrayList;

public class Dispositivo implements Parcelable {

	//Variables
	private String name;
    private ImageView image;
    private String ip;
    private String mac;
    private ArrayList<Puertos> ports;
    private String description;
    /**
     * Status and type start null because the public constructor sets neither; the setters accept
     * any Integer, and the constants below name the values 0, 1 and 2.
     */
    private Integer status;
    private Integer type;

    /**
     * The constructor's last argument is stored here, and both getPassword and getArpState return
     * it. The empty-string default only remains on devices built from a Parcel, because the other
     * constructor always overwrites it.
     */
    private String password = "";
    private int connectionType;
    public boolean selected = false;

    //Const
    public static final Integer STATE_UNKNOWN = 0;
    public static final Integer STATE_ON = 1;
    public static final Integer STATE_OFF = 2;
    public static final Integer TYPE_UNKNOWN = 0;
    public static final Integer TYPE_ROUTER = 1;
    public static final Integer TYPE_EXTENDER = 2;

    //Creator for Parcelable
	public Dispositivo (Parcel in) { 
		readFromParcel(in);
	}
	
	//Builder
	public Dispositivo (String name, ImageView image, String ip, String mac, ArrayList<Puertos> ports, String description, String password) {
		this.name = name;
	    this.image = image;
	    this.ip = ip;
	    this.mac = mac;
	    this.ports = ports;
	    this.description = description;
	    setPassword(password);
	}
	
	//Getters and Setters
	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getMac() {
		return mac;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
    public Integer getStatus() {
    	return this.status;
    }
    
    public Integer getType() {
    	return this.type;
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getPassword() {
		return password;
	}

	/** 1 wired, 2 wireless, 0 unknown. */
	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	/** The ARP state given as the last constructor argument. */
	public String getArpState() {
		return password;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in the same order readFromParcel reads them. A new field has to be written
		// and read at the same position in both methods.
		dest.writeString(name);
		dest.writeString(ip);
		dest.writeString(mac);
		// Always written, as readFromParcel always reads it; a null list is written as null.
		dest.writeArray(ports != null ? ports.toArray() : null);
	}
	
	private void readFromParcel(Parcel in) {
		this.name = in.readString();
		this.ip = in.readString();
		this.mac = in.readString();
		// The Puertos class loader lets the Parcel rebuild each port element; a list written as
		// null reads back as null.
		this.ports = in.readArrayList(Puertos.class.getClassLoader());
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
    {
		public Dispositivo createDevice(Parcel in) 
        { 
            return new Dispositivo(in); 
        } 

        public Dispositivo[] createDeviceArray(int size) 
        { 
            return new Dispositivo[size]; 
        } 

        @Override
        public Object createFromParcel(Parcel in) 
        { 
            return createDevice(in); 
        } 

        @Override
        public Object[] newArray(int size) 
        { 
            return createDeviceArray(size); 
        } 
    };

}
