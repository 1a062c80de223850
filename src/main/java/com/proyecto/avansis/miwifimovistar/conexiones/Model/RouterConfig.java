/*
 * Holds one router model's settings as Gson fills them from JSON. Each field takes the value of
 * the key in its @SerializedName annotation, and any key missing from the JSON leaves its field
 * null. Scalar settings are kept as plain strings. Each per-operation entry is a string array
 * whose elements this class does not interpret.
 */
package com.proyecto.avansis.miwifimovistar.conexiones.Model;

import com.google.gson.annotations.SerializedName;

public class RouterConfig {

	/**
	 * Gson matches on the annotation value, not on the field name. Fields can be renamed, but each
	 * annotation string must stay equal to its JSON key.
	 */
	@SerializedName("modelo")
	public String model;
	
	@SerializedName("securizado")
	public String secured;
	
	@SerializedName("protocolo")
	public String protocol;
	
	@SerializedName("sessionkeynecesario")
	public String sessionKeyRequired;
	
	@SerializedName("sessionkeyurl")
	public String[] sessionKeyUrl;
	
	@SerializedName("sessionkeyexpresionregular")
	public String[] sessionKeyRegex;
	
	@SerializedName("loginurl")
	public String loginUrl;
	
	@SerializedName("activarwpswpamixto")
	public String[] enableWpsWpaMixed;
	
	@SerializedName("activarwpswpaaes")
	public String[] enableWpsWpaAes;
	
	@SerializedName("cambiarssid")
	public String[] changeSsid;
	
	@SerializedName("activarredopen")
	public String[] enableOpenNetwork;
	
	@SerializedName("cambiarwpamixto")
	public String[] changeWpaMixed;
	
	@SerializedName("cambiarwep")
	public String[] changeWep;
	
	@SerializedName("cambiarwpa2")
	public String[] changeWpa2;
	
	@SerializedName("cambiarwpanuevo")
	public String[] changeWpaNew;
	
	@SerializedName("cambiarcanal")
	public String[] changeChannel;
	
	@SerializedName("consultarssid")
	public String[] readSsid;
	
	@SerializedName("consultarpasswpamixto")
	public String[] readWpaMixedPassword;
	
	@SerializedName("consultarredopen")
	public String[] readOpenNetwork;
	
	@SerializedName("consultarpasswep")
	public String[] readWepPassword;
	
	@SerializedName("consultarpasswpa2aes")
	public String[] readWpa2AesPassword;
	
	@SerializedName("consultarcanalymodo")
	public String[] readChannelAndMode;
	
	@SerializedName("consultarfirmware")
	public String[] readFirmware;
	
	@SerializedName("consultarpuertos")
	public String[] readPorts;
	
	@SerializedName("crearpuertos")
	public String[] createPorts;
	
	@SerializedName("eliminarpuertos")
	public String[] deletePorts;
	
	@SerializedName("equiposdelhogar")
	public String[] homeDevices;
	
	@SerializedName("accesoroutercambiarpass")
	public String[] changeRouterPassword;
	
}
