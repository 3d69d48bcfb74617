/*
 * Gives card access through the Open Mobile API to the first reader that SEService reports. The
 * constructor starts binding the SEService, and its callback later sets isConnected. init opens a
 * session on readers[0] and a logical channel, either for the default AID followed by two 90 E6
 * commands, or for a caller-given AID. All card traffic then goes through channel.transmit, with
 * IOException mapped to NFCMException code 22. cardClose releases the channel and session, and
 * finalize shuts the service down.
 */
package com.talritix.nfc.se;

import android.content.Context;
import android.util.Log;

import com.talritix.nfc.Generic;
import com.talritix.nfc.NFCMException;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
* UICC access
*
* IMPORTANT:
* SEService.getReaders() is used everywhere in this class. keep in mind
* that getReaders() will return "all SE reader available". It doesnt differentiate
* between SIM card or SmartMX embedded et cetera.
*
* The functions inside uicc access use the 1st reader only.
*/

public class UICCAccess extends Generic implements SecureElementAccess
{
	SEService seService = null;
	Channel channel = null;
	/**
	 * Only one session is kept; closeSession closes it and sets it to null, so init can replace it
	 * without leaking it.
	 */
	Session session = null;
	Context context = null;
	final String LOG_TAG = "UICCAccess" ;
	/**
	 * isConnected is written only by the SEService callback, so isConnected() tells callers
	 * whether the service binding has finished.
	 */
	boolean isDebug = false, isConnected = false;

	public UICCAccess(Object context, boolean isDebug) throws NFCMException
	{
			this.context = (Context) context ;
			this.isDebug = isDebug ;
			try {
				// A new object always has isConnected false here, so a service is always created.
				if (!isConnected) 
	            {
	                Log.i(LOG_TAG, "creating new SEService");
	                // Binding completes later; serviceConnected runs after the constructor has
	                // already returned.
	                seService = new SEService(this.context, new SEService.CallBack() {
	    				
	    				@Override
	    				public void serviceConnected(SEService service) {
	    					Log.i(LOG_TAG, "entry: seviceConnected()");
	    					isConnected = true;
	    				}
	    				
	    			});
	            }
	        } catch (SecurityException e) {
	            // The error is only logged and seService stays null, so a later init hits an
	            // exception in its catch-all handler and returns false, which cardOpen reports as
	            // code 1.
	            Log.e(LOG_TAG, "Binding not allowed, uses-permission SMARTCARD?");
	        } catch (Exception e) {
	            Log.e(LOG_TAG, "Exception: " + e.getMessage());
	    	    // Any other failure while creating the service becomes code 21.
	    	    throw new NFCMException(NFCMException.desc[21], null, 21);
	        } 
	}
	
	protected boolean init() throws NFCMException
	{
		// Stays false when getReaders returns no readers, and it is reset by nothing but the
		// success path.
		boolean success = false;
		try
		{
		
			if (isDebug)
			{
				Log.d(LOG_TAG, "Getting available reader...");	
			}
			Reader [] readers = seService.getReaders();
			
			if(isDebug)
			{
				Log.d(LOG_TAG, "readers.length = " + readers.length);
			}
			if (readers.length >= 1)
			{
				if (isDebug)
				{
					Log.d(LOG_TAG, "Getting Session from the first reader...");
				}
				//get from the first reader only!
				closeSession();
				session = readers[0].openSession();

				if (isDebug)
				{
					Log.d(LOG_TAG, "Getting logical channel from the session...");
				}
				// The result is ignored; openSession and openLogicalChannel fail on their own if
				// no element is present.
				readers[0].isSecureElementPresent();
				// Default account selection
				byte[] cmdAPDU = new byte[8] ; 	
				// These are the same eight AID bytes that ReaderModeAccess.init() selects;
				// openLogicalChannel sends the select for them.
				cmdAPDU[0] = (byte)0xA0 ;
				cmdAPDU[3] = (byte)0x03 ;
				cmdAPDU[4] = (byte)0x41 ;
				cmdAPDU[6] = (byte)0x01 ;
				cmdAPDU[7] = (byte)0x01 ;
				channel = session.openLogicalChannel(cmdAPDU);
				
				cmdAPDU = new byte[14] ; 	
	        	// Sends 90 E6 0D 00 with Lc 09, that is the eight AID bytes plus one trailing 02;
	        	// the response is not read.
	        	cmdAPDU[0] = (byte) 0x90 ;
	        	cmdAPDU[1] = (byte)0xE6 ;
	        	cmdAPDU[2] = (byte)0x0D ;
	        	cmdAPDU[4] = (byte)0x09 ;
	        	cmdAPDU[5] = (byte)0xA0 ;
	        	cmdAPDU[8] = (byte)0x03 ;
	        	cmdAPDU[9] = (byte)0x41 ;
	        	cmdAPDU[11] = (byte)0x01 ;
	        	cmdAPDU[12]= (byte)0x01 ;
	        	cmdAPDU[13]= (byte)0x02 ;
	        	channel.transmit(cmdAPDU);
	        	
				cmdAPDU = new byte[14] ; 	
	        	// Same as the command above except for P1 0F; its response is also discarded.
	        	cmdAPDU[0] = (byte) 0x90 ;
	        	cmdAPDU[1] = (byte)0xE6 ;
	        	cmdAPDU[2] = (byte)0x0F ;
	        	cmdAPDU[4] = (byte)0x09 ;
	        	cmdAPDU[5] = (byte)0xA0 ;
	        	cmdAPDU[8] = (byte)0x03 ;
	        	cmdAPDU[9] = (byte)0x41 ;
	        	cmdAPDU[11] = (byte)0x01 ;
	        	cmdAPDU[12]= (byte)0x01 ;
	        	cmdAPDU[13]= (byte)0x02 ;
	        	channel.transmit(cmdAPDU);
	        	
	        	/*
	    		 * Select file 4000 command, built but not sent
	    		 * 00A40040
	    		 */
	    		cmdAPDU = new byte[7] ; 	
	    		cmdAPDU[1] = (byte)0xA4 ;
	    		cmdAPDU[4] = (byte)0x02 ;
	    		cmdAPDU[5] = (byte)0x40 ;
				
				// Set once both commands were sent without an exception, whatever status words
				// they returned.
				success = true;
			}																			 
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Error occured:", e);
	   		// Closes the channel on failure, but the field still holds it, and closeSession drops
	   		// the session.
	   		if (channel != null)
	   		{
				channel.close();
	   		}
	   		closeSession();
		}
		return success;
	}
	
	protected boolean init(byte[] aid) throws NFCMException
	{
		boolean success = false;
		try
		{
		
			if (isDebug)
			{
				Log.d(LOG_TAG, "Getting available reader...");	
			}
			Reader [] readers = seService.getReaders();
			
			if(isDebug)
			{
				Log.d(LOG_TAG, "readers.length = " + readers.length);
			}
			if (readers.length >= 1)
			{
				if (isDebug)
				{
					Log.d(LOG_TAG, "Getting Session from the first reader...");
				}
				//get from the first reader only!
				closeSession();
				session = readers[0].openSession();

				if (isDebug)
				{
					Log.d(LOG_TAG, "Getting logical channel from the session...");
				}
				readers[0].isSecureElementPresent();
				
				// Opens a channel for the caller's AID and sends nothing else, unlike init().
				channel = session.openLogicalChannel(aid);
				success = true;
			}																			 
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Error occured:", e);
	   		if (channel != null)
	   		{
				channel.close();
	   		}
	   		closeSession();
		}
		return success;
	}
	
	public int getSEType() throws NFCMException{
		// Fixed type code for this class; ReaderModeAccess returns 5.
		return 0;
	}	
	public int cardOpen() throws NFCMException
	{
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
    	// Closes the channel before its session, and returns 0 whether or not anything was open.
    	if (channel != null)
    	{
    		channel.close();
    	}
    	closeSession();
    	return 0;
    }

    /**
     * Setting session to null makes repeated calls harmless and lets init call this before every
     * open.
     */
    private void closeSession()
    {
    	if (session != null)
    	{
    		session.close();
    		session = null;
    	}
    }
    public  int cardReset() throws NFCMException
    {
    	/*
    	 * no reset is performed
    	 */
    	return 0;
    }
    
    public boolean isCardAvailable() throws NFCMException
    {
    	// Always true; no reader or channel is checked.
    	return true;
    }
    
    public byte[] sendAPDU(byte[] cmdAPDU) throws NFCMException
    {
        try
		{
			// Only IOException is mapped to code 22; calling this before a successful cardOpen or
			// select leaves channel null.
			return channel.transmit(cmdAPDU);
		}
        catch (IOException e) 
		{
        	Log.e(LOG_TAG, "Error occured:", e);		
			NFCMException nfme = new NFCMException(NFCMException.desc[22], null, 22);
			throw nfme;	
		}
    }
    
    public byte[] readPurse() throws NFCMException {
    	/*
		 * Get read Purse command
		 */
		byte[] readPurseCmd = new byte[5];	
		// Sends 90 32 03 00 00 over the logical channel and returns the reply as is.
		readPurseCmd[0] = (byte)0x90;
		readPurseCmd[1] = (byte)0x32;
		readPurseCmd[2] = (byte)0x03;
			
		/*
		 * send the read purse command
		 */
		byte[] readPurseRsp;
		try
		{
			readPurseRsp = channel.transmit(readPurseCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "read purse command IS: " + getHexString(readPurseRsp));
			}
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
		
		// Returns a new eight-byte zero array without any APDU exchange.
		return CSN;
    }
    public byte[] getChallenge() throws NFCMException {
    	/*
		 * Get challenge command
		 */
		byte[] getChallengeCmd = new byte[5];	
		// GET CHALLENGE, 00 84 00 00 08, asking for 8 bytes over the channel.
		getChallengeCmd[1] = (byte)0x84;
		getChallengeCmd[4] = 0x08;
		
		/*
		 * send the get challenge command
		 */
		byte[] getChallengeRsp;
		try
		{
			getChallengeRsp = channel.transmit(getChallengeCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "get challenge command IS: " + getHexString(getChallengeRsp));
			}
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
			// The caller builds the command, and the response is returned unchanged.
			secureReadpurseRsp = channel.transmit(secureReadPurseCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "secure read command IS: " + getHexString(secureReadpurseRsp));
			}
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
			Log.d(LOG_TAG, "CREDIT COMMAND IS: " + getHexString(creditCmd));		
		}
		
		byte[] creditRsp;
		try {
			// The credit command comes whole from the caller, and only debug builds log it and its
			// reply.
			creditRsp = channel.transmit(creditCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "credit command rsp is " + getHexString(creditRsp));
			}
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
    	// Same layout as in ReaderModeAccess: 90 32 03 00 01, index, 10; logIndex is cut to its
    	// low byte at index 5.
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
		readLogCmd [5] = (byte) logIndex;		
		
		/*
		 * send the read log command
		 */
		byte[]readLogRsp;
		try
		{
			readLogRsp = channel.transmit(readLogCmd);
			if (isDebug)
			{
				Log.d(LOG_TAG, "read Log length for index " + logIndex + " is " + readLogRsp.length);	
			}
		}
		catch (IOException e) 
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
		// Reports the SEService binding, not whether a channel or session is open.
		return isConnected;
	}
	
    protected void finalize() throws Throwable {
		super.finalize();
		
		if (isDebug)
		{
			Log.d(LOG_TAG, "destroy uicc access class...");
		}
		
		// Shuts down the service binding on collection, independently of cardClose.
		if (seService != null)
		{
			seService.shutdown();
		}
	}
}
