/*
 * Gives raw CEPAS access over the manager's secure element channel. cepasSelect opens the card,
 * cepasCmd sends one APDU and returns the raw response, and cepasClose closes the card. Callers
 * are expected to keep that order. A failure inside cepasCmd closes the card before rethrowing.
 * Anything other than an NFCMException becomes code 13.
 */
package com.talritix.nfc;

import android.util.Log;

public class CepasHandler extends TopupHandler {

	EzlNFCManager nfcm;
	public static final String LOG_TAG = "CEPAS";
	public int progress;
	
	public CepasHandler(EzlNFCManager m) {
		super(m);
		nfcm = m;
	}

	public void cepasSelect() throws NFCMException
	{		
		if(nfcm.isDebug)Log.d(LOG_TAG, "trying to select CEPAS...");
		try {
		nfcm.se.cardOpen();
		} catch (NFCMException e) {
			throw e;			
		} catch (Exception e) {
			if (nfcm.isDebug)e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}
		
		if(nfcm.isDebug)Log.d(LOG_TAG, "CEPAS applet is selected");
	}
	
	public byte[] cepasCmd(byte[] cmd) throws NFCMException
	{
		byte[] rsp;
		try {
			if(nfcm.isDebug)Log.d(LOG_TAG, "sending:  " + getHexString(cmd).toUpperCase());
			rsp = nfcm.se.sendAPDU(cmd);
		} catch (NFCMException e) {
			// The card is closed here so that a failed exchange does not leave it open.
			if(nfcm.se != null)
			{
				nfcm.se.cardClose();
			}	
			throw e;
		} catch (Exception e) {
			if(nfcm.se != null)
			{
				nfcm.se.cardClose();
			}	
			if(nfcm.isDebug)e.printStackTrace();	
			throw new NFCMException (NFCMException.desc[13], null, 13);
		}
		
		// A null response is rejected with code 13. This branch does not call cardClose.
		if(rsp == null) 
		{	
			throw new NFCMException (NFCMException.desc[13], null, 13);
		}
		
		if(nfcm.isDebug)Log.d(LOG_TAG, "response:  " + getHexString(rsp).toUpperCase());
		
		return rsp;
	}
	
	public void cepasClose() throws NFCMException 
	{ 
		if(nfcm.se != null)
		{	
			nfcm.se.cardClose();
		}
	}
}
