/*
 * Holds the IsoDep card tag, which is static and shared, and starts the shared NFC manager with
 * it. The configuration depends on whether the environment is UAT. The tag can be read back
 * through getIsoDepTag and released with removeIsoDepTag.
 */
package com.priviro.my_talritix_mobile;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.talritix.nfc.ConfigObj;
import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.priviro.my_talritix_mobile.models.SharedValue;

public class ConfigTag {
	
	private static IsoDep isoDepTag = null;

    public static void setIsoDepTag(IsoDep mIsoDepTag,Context mContext) {
        // The tag is stored before init and cleared again if initWithTag throws.
        // The exception is swallowed.
        isoDepTag = mIsoDepTag;
    	ConfigObj configObj;
    	// A null environment counts as not UAT and takes the second configuration.
    	if (SharedValue.getEnviroment() !=  null && SharedValue.getEnviroment().equals("UAT")) {
    		configObj = new ConfigObj(3, "GMT", true, false);
    	} else {
    		configObj = new ConfigObj(3, "GMT", false,true);
    	}

    	try {
			EzlNFCManager.getInstance().initWithTag(mContext, configObj, null, isoDepTag);
		} catch (NFCMException e) {
			isoDepTag = null;
		}
    }
	
    /**
     * Clears the tag and closes the shared manager, so setIsoDepTag must run again before another
     * card exchange.
     */
    public static void removeIsoDepTag() {
        isoDepTag = null;
      	EzlNFCManager.getInstance().close();
    }
    
    /**
     * Returns null if setIsoDepTag has not run, if initialisation failed or after removeIsoDepTag.
     */
    public static IsoDep getIsoDepTag() {
        return isoDepTag;
    }

}
