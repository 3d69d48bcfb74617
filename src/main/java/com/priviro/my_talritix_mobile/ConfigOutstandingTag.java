/*
 * Sets up the shared NFC manager without a card tag, using one configuration for the UAT
 * environment and another for every other environment, and closes it again in removeIsoDepTag.
 */
package com.priviro.my_talritix_mobile;

import android.content.Context;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.talritix.nfc.ConfigObj;
import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.priviro.my_talritix_mobile.models.SharedValue;

public class ConfigOutstandingTag {
	
	private static IsoDep isoDepTag = null;

    public static void setIsoDepTag(Context mContext) {
    	ConfigObj configObj;
    	if (SharedValue.getEnviroment() !=  null && SharedValue.getEnviroment().equals("UAT")) {
    		configObj = new ConfigObj(3, "GMT", true, false);
    	} else {
    		configObj = new ConfigObj(3, "GMT", false,true);
    	}

    	try {
			// Initialises the manager without a tag. An NFCMException is logged, and isoDepTag
			// is never assigned here, so it stays null.
			EzlNFCManager.getInstance().init(mContext, configObj, null);
		} catch (NFCMException e) {
			Log.e("ConfigOutstandingTag", "NFC manager initialisation failed", e);
		}
    }
	
    /**
     * Clears the stored tag and closes the shared manager.
     */
    public static void removeIsoDepTag() {
        isoDepTag = null;
      	EzlNFCManager.getInstance().close();
    }
    
    /**
     * Nothing in this class assigns the field, so this returns null.
     */
    public static IsoDep getIsoDepTag() {
        return isoDepTag;
    }

}
