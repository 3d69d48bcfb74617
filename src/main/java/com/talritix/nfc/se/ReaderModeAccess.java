/*
 * Gives card access over an NFC IsoDep tag in reader mode, sending ISO 7816 APDUs straight to the
 * tag with transceive. A caller first calls cardOpen, which selects the default application, or
 * select, which selects a caller-given AID; both connect the tag and turn a failed setup into
 * NFCMException code 1. Later calls all reuse the same connected tag. The transmitting methods map
 * TagLostException to code 38 and other IOExceptions to code 22. cardClose, or finalize on garbage
 * collection, closes the tag.
 */
package com.talritix.nfc.se;

import android.content.Context;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.util.Log;

import com.talritix.nfc.Generic;
import com.talritix.nfc.NFCMException;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.SEService;

/**
* reader mode access
*
*/

public class ReaderModeAccess extends Generic implements SecureElementAccess
{
	SEService seService = null;
	Channel channel = null;
	Context context = null;
	final String LOG_TAG = "ReaderModeAccess" ;
	boolean isDebug = false, isConnected = false;

	/**
	 * Set by the constructor and replaced by cardOpen(IsoDep); only cardClose, isCardAvailable,
	 * isConnected and finalize check it for null.
	 */
	IsoDep tag; //for reader mode access

	/**
	 * Only stores its arguments, and no connection is made here; a context that is not an Android
	 * Context throws ClassCastException.
	 */
	public ReaderModeAccess(Object context, boolean isDebug, IsoDep tag) throws NFCMException
	{
			this.context = (Context) context ;
			this.isDebug = isDebug ;
			this.tag = tag;
	}

	protected boolean init(byte[] aid) throws NFCMException
	{
		boolean success = true;
		try
		{
			if (isDebug)
			{
				Log.d(LOG_TAG, "init with specific AID...");
			}

			tag.connect();

			// Builds SELECT by name as CLA 00, INS A4, P1 04, P2 00, Lc, AID, Le; for an 8-byte
			// AID the command is 14 bytes, with the AID at indices 5 to 12 and Le 00 at 13.
			byte[] selectCmd = new byte[aid.length + 6];
			selectCmd[0] = (byte)0x00;
			selectCmd[1] = (byte)0xA4;
			selectCmd[2] = (byte)0x04;
			selectCmd[3] = (byte)0x00;
			selectCmd[4] = (byte)aid.length;
			selectCmd[selectCmd.length - 1] = 0x00;
			
			for (int i = 0; i < aid.length; i++)
			{
				selectCmd[i+5] = aid[i];
			}
		
			// The response is discarded, so success means only that connect and transceive threw
			// nothing, whatever status word came back.
			tag.transceive(selectCmd);
		}
		catch(Exception e)
		{
			// Here every exception, including TagLostException, becomes a false return and so code
			// 1 in select; init() instead reports a lost tag as code 38.
			Log.e(LOG_TAG, "tag connection error:", e);
			
			// dont let this tag object remain open
			try {
				tag.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			success = false;
		}
		return success;
	}
	
	protected boolean init() throws NFCMException
	{
		boolean success = true;
		NfcB.get(tag.getTag());
		try
		{
			if (isDebug)
			{
				Log.d(LOG_TAG, "init without specific AID...");
			}

			tag.connect();

			/*
			 * select talritix in first
			 * A0 00 00 03 41 00 01 01
			 */
			byte[] selectCmd = new byte[14];
			// Unset bytes stay zero from allocation, giving 00 A4 04 00 08, the eight AID bytes
			// from the comment above, and Le 00 at index 13.
			selectCmd[1] = (byte)0xA4;            	
			selectCmd[2] = 0x04;
			selectCmd[4] = 0x08;
			selectCmd[5] = (byte)0xA0;
			selectCmd[8] = 0x03;
			selectCmd[9] = 0x41;
			selectCmd[11] = 0x01;
			selectCmd[12] = 0x01;
			
			byte[] selectRsp = tag.transceive(selectCmd);
			
			/*
			 * if the AID select returns only a status word,
			 * select file 4000 instead
			 */
			if ((selectRsp == null) || (selectRsp.length == 2))
			{
				// Builds 00 A4 00 00 02 40 00 00, a select by file identifier 40 00 followed by Le
				// 00, used when the first select returned no data.
				selectCmd = new byte[8];
				selectCmd[1] = (byte)0xA4;            	
				selectCmd[4] = 0x02;
				selectCmd[5] = 0x40;
				
				selectRsp = tag.transceive(selectCmd);
			}
			if (isDebug)
			{
				Log.d(LOG_TAG, " select aid command response IS: " + getHexString(selectRsp));
			}

			
			//get arqb
			byte[] getChallengeCmd = new byte[5];
			// GET CHALLENGE, 00 84 00 00 08, asks for 8 bytes; the reply is only logged and never
			// checked or kept.
			getChallengeCmd[1] = (byte)0x84;
			getChallengeCmd[4] = 0x08;
			
			byte[] getArqbRsp = tag.transceive(getChallengeCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "ArqB command response IS: " + getHexString(getArqbRsp));
			}
		
		}
		catch (TagLostException e)
		{
			// Caught before the general handler, so a lost tag is thrown as code 38 and the tag is
			// not closed.
			Log.e(LOG_TAG, "Tag was lost");			
			NFCMException nfme = new NFCMException(NFCMException.desc[38], null, 38);
			throw nfme;
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "tag connection error:", e);
			
			// dont let this tag object remain open
			try {
				tag.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			success = false;
		}
		return success;
	}
	
	public int getSEType() throws NFCMException{
		// Fixed type code for this class; UICCAccess returns 0.
		return 5;
	}	
	
	public int cardOpen() throws NFCMException
	{
		// Turns a false result from init into NFCMException code 1, so a normal return always
		// gives 0.
		boolean resp = init();
		if (resp != true)
		{
			Log.e(LOG_TAG, NFCMException.desc[1]);
			NFCMException nfme = new NFCMException(NFCMException.desc[1], null, 1);
			throw nfme;
		}
		return 0;
	}
	
	public int cardOpen(IsoDep t) throws NFCMException
	{
		// The new tag replaces the old one before init connects it; the old tag is not closed
		// here.
		tag = t;
		boolean resp = init();
		if (resp != true)
		{
			Log.e(LOG_TAG, NFCMException.desc[1]);
			NFCMException nfme = new NFCMException(NFCMException.desc[1], null, 1);
			throw nfme;
		}
		return 0;
	}
	
	
	public int select(byte[] aid) throws NFCMException{
		// Calls init(aid), which connects the tag itself, so select can open a card without
		// cardOpen.
		boolean resp = init (aid);
		if (resp != true)
		{
			Log.e(LOG_TAG, NFCMException.desc[1]);
			NFCMException nfme = new NFCMException(NFCMException.desc[1], null, 1);
			throw nfme;
		}
		return 0;
	}

    public int cardClose()
    {
    	
    	// Errors from close are only printed, and the method always returns 0.
    	try {
    		if(tag != null) {
    			/* errors from closing are only printed and ignored */
    			tag.close(); 	
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return 0;
    }
    
    public  int cardReset() throws NFCMException
    {
    	/*
    	 * ReaderMode no such interface
    	 */
    	return 0;
    }
    
    public boolean isCardAvailable() throws NFCMException
    {
    	boolean bReturn = false;
    	// Reads the tag's live connection state, and a null tag counts as unavailable.
    	if (tag != null) {
    		bReturn = tag.isConnected();
    	}
    	
    	return bReturn;
    }
    
    public byte[] sendAPDU(byte[] cmdAPDU) throws NFCMException
    {
        try
		{
			// The command is passed through unchanged, and the returned bytes are whatever
			// transceive gives back.
			return tag.transceive(cmdAPDU);
		}
		catch (TagLostException e)
		{
			Log.e(LOG_TAG, "Tag was lost");
			NFCMException nfme = new NFCMException(NFCMException.desc[38], null, 38);
			throw nfme;
		}
        catch (IOException e) 
		{
        	Log.e(LOG_TAG, " send APDU in reader mode error:", e);		
			NFCMException nfme = new NFCMException(NFCMException.desc[22], null, 22);
			throw nfme;	
		}
    }
    
    public byte[] readPurse() throws NFCMException {
    	/*
		 * Get read Purse command
		 */
		byte[] readPurseCmd = new byte[6];	
		// Sends 90 32 03 00 00 00; the last three bytes stay zero from allocation.
		readPurseCmd[0] = (byte)0x90;
		readPurseCmd[1] = (byte)0x32;
		readPurseCmd[2] = (byte)0x03;
			
		/*
		 * send the read purse command
		 */
		byte[] readPurseRsp;
		try
		{
			readPurseRsp = tag.transceive(readPurseCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "read purse command response IS: " + getHexString(readPurseRsp));
			}
		}
		catch (TagLostException e)
		{
			Log.e(LOG_TAG, "Tag was lost");
			NFCMException nfme = new NFCMException(NFCMException.desc[38], null, 38);
			throw nfme;
		}
		catch (IOException e) 
		{
        	Log.e(LOG_TAG, "Error occured:", e);			
			NFCMException nfme = new NFCMException(NFCMException.desc[22], null, 22);
			throw nfme;
		}
		
		return readPurseRsp;
    }
    
    public byte[] getCSN() throws NFCMException
    {
    	/*
		 * Get CSN
		 */
		byte[] CSN = new byte[8];	
		
		// Returns a new eight-byte zero array without talking to the tag.
		return CSN;
    }
    
    public byte[] getChallenge() throws NFCMException {
    	/*
		 * Get challenge command
		 */
		byte[] getChallengeCmd = new byte[5];	
		// The same 8-byte GET CHALLENGE that init() sends, but here the response is returned to
		// the caller.
		getChallengeCmd[1] = (byte)0x84;
		getChallengeCmd[4] = 0x08;
		
		/*
		 * send the get challenge command
		 */
		byte[] getChallengeRsp;
		try
		{
			getChallengeRsp = tag.transceive(getChallengeCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "get challenge command IS: " + getHexString(getChallengeRsp));
			}
		}
		catch (TagLostException e)
		{
			Log.e(LOG_TAG, "Tag was lost");
			NFCMException nfme = new NFCMException(NFCMException.desc[38], null, 38);
			throw nfme;
		}
		catch (IOException e) 
		{
        	Log.e(LOG_TAG, "Error occured:", e);			
			NFCMException nfme = new NFCMException(NFCMException.desc[22], null, 22);
			throw nfme;
		}
		
		return getChallengeRsp;
    }
    
    public byte[] secureReadPurse(byte[] secureReadPurseCmd) throws NFCMException {
    	/*
		 * send the secure read purse command
		 */
		byte[] secureReadpurseRsp;
		try
		{
			// The caller builds the whole command, and it is sent as given.
			secureReadpurseRsp = tag.transceive(secureReadPurseCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "secure read command IS: " + getHexString(secureReadpurseRsp));
			}
		}
		catch (TagLostException e)
		{
			Log.e(LOG_TAG, "Tag was lost");
			NFCMException nfme = new NFCMException(NFCMException.desc[38], null, 38);
			throw nfme;
		}
		catch (IOException e) 
		{
        	Log.e(LOG_TAG, "Error occured:", e);			
			NFCMException nfme = new NFCMException(NFCMException.desc[22], null, 22);
			throw nfme;
		}
		
		return secureReadpurseRsp;
    }
    
    public byte[] credit(byte[] creditCmd) throws NFCMException{
    	if (isDebug)
		{
			// Logs the command before sending and the reply after, for debug builds only.
			Log.d(LOG_TAG, "CREDIT COMMAND IS: " + getHexString(creditCmd));		
		}
		
		byte[] creditRsp;
		try {
			creditRsp = tag.transceive(creditCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "credit command rsp is " + getHexString(creditRsp));
			}
		}
		catch (TagLostException e)
		{
			Log.e(LOG_TAG, "Tag was lost");
			NFCMException nfme = new NFCMException(NFCMException.desc[38], null, 38);
			throw nfme;
		}		
		catch (IOException e) 
		{
        	Log.e(LOG_TAG, "Error occured:", e);			
			NFCMException nfme = new NFCMException(NFCMException.desc[22], null, 22);
			throw nfme;
		}
		return creditRsp;
    }
    
    public byte[] readLog(int logIndex) throws NFCMException{	
    	/*
		 * Get read log command
		 */
    	byte[] readLogCmd = new byte[7];	
    	// Layout is 90 32 03 00, Lc 01, one index byte, Le 10; for example, logIndex 3 gives 90 32
    	// 03 00 01 03 10.
    	readLogCmd[0] = (byte)0x90;
		readLogCmd[1] = (byte)0x32;
		readLogCmd[2] = (byte)0x03;
		readLogCmd[4] = (byte)0x01;
		readLogCmd[6] = (byte)0x10;
		
		String cmdStr = getHexString(readLogCmd);
		if (isDebug)
		{
			Log.d(LOG_TAG, "READ LOG COMMAND IS: " + cmdStr);		
		}
		// Only the low 8 bits of logIndex are kept, so 256 is sent as 00.
		readLogCmd [5] = (byte) logIndex;		
		
		/*
		 * send the read log command
		 */
		byte[]readLogRsp;
		try
		{
			readLogRsp = tag.transceive(readLogCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "read Log length for index " + logIndex + " is " + readLogRsp.length);	
			}
		}
		catch (TagLostException e)
		{
			Log.e(LOG_TAG, "Tag was lost");
			NFCMException nfme = new NFCMException(NFCMException.desc[38], null, 38);
			throw nfme;
		}		catch (IOException e) 
		{
        	Log.e(LOG_TAG, "Error occured:", e);			
			NFCMException nfme = new NFCMException(NFCMException.desc[22], null, 22);
			throw nfme;
		}
		
		return readLogRsp;
    }
    
    public boolean isConnected() {
		if (isDebug)
		{
			Log.d(LOG_TAG, "isConnected is " + isConnected);
		}
		
		// The answer comes from the tag, not from the isConnected field, so it changes when the
		// tag is lost.
		if (tag != null) {
			return tag.isConnected();
		} else {
			return false;
		}
	}
    
    /**
     * Closes the tag when the object is collected, if cardClose was never called.
     */
    protected void finalize() throws Throwable {
		super.finalize();
				
		if (isDebug)
		{
			Log.d(LOG_TAG, "destroy uicc access class...");
		}
		
		if (tag!=null)
		{
			tag.close();
		}
	}
}
