package com.talritix.nfc;

/**
 * The library's configuration: which secure element to use (0 UICC through OMAPI, 3 reader mode on a tapped card,
 * 4 UICC through SEIO), its vendor, and the debug and production switches.
 */
public class ConfigObj {
	public int seType;
	public String seVendor;
	public boolean debugMode;
	public boolean prodMode;
	public boolean isWebServiceOn = false;

	public ConfigObj(int seType, String seVendor, boolean debugMode, boolean prodMode) {
		this.seType = seType;
		this.seVendor = seVendor;
		this.debugMode = debugMode;
		this.prodMode = prodMode;
	}
}
