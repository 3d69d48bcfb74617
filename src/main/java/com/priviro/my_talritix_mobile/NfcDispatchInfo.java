package com.priviro.my_talritix_mobile;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

/**
 * What the screens ask of a tapped tag: the tech list for foreground dispatch of TECH_DISCOVERED, and whether a
 * tag is a card the app can read (IsoDep).
 */
public class NfcDispatchInfo {

	public static String[][] techListsArray = new String[][] { new String[] { IsoDep.class.getName() } };

	public static boolean isIsoDepTag(Tag tag) {
		if (tag == null) {
			return false;
		}
		for (String tech : tag.getTechList()) {
			if (IsoDep.class.getName().equals(tech)) {
				return true;
			}
		}
		return false;
	}
}
