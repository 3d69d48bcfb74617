/*
 * Wraps a smart-card library's SEIO component so the app can exchange APDUs with a UICC,
 * implementing SecureElementAccess. The constructor registers a SEManagerConnection whose
 * callbacks keep isConnected and seState current, then initializes the component with that
 * connection. cardOpen and select first map seState to an error, then connect, obtain a logical
 * channel and transmit a SELECT on it, failing with code 1 if any step fails. sendAPDU and the
 * purse, challenge, credit and log methods then send commands through the shared rpdu buffer,
 * copying out the reply and turning any failure or reply shorter than two bytes into code 22.
 */
package com.talritix.nfc.se;

import android.content.Context;
import android.util.Log;

import com.talritix.nfc.Generic;
import com.talritix.nfc.NFCMException;
import com.skp.smarttouch.sem.SEManagerConnection;
import com.skp.smarttouch.sem.applet.SEIO;
import com.skp.smarttouch.sem.telco.SEUtility;
import com.skp.smarttouch.sem.tools.dao.SEMDispatchData;
import com.skp.smarttouch.sem.tools.dao.SEMResultData;

public class GangnamUICCAccess extends Generic implements
		SecureElementAccess {
	
	private String APP_KEY = "YOUR_APP_KEY";
	private String ST_ID = "YOUR_ST_ID";
	final String LOG_TAG = "GANGNAMUICCAccess";
	private SEIO m_objComponent = null;
	private SEManagerConnection connection;
	boolean isDebug = false;
	/**
	 * Written by the connection callbacks; init() and init(aid) refuse to talk to the card while
	 * it is false.
	 */
	boolean isConnected = false;
	 
	Context context = null;
	/**
	 * Response buffer shared by sendAPDU and the command methods; each reply is copied out by its
	 * returned length, so every call overwrites the previous reply's bytes.
	 */
	byte[] rpdu = new byte[256];
	
	/**
	 * Stays 0 until a callback fires, becomes 50 on connection and the reported errorCode on
	 * disconnection; validateSEState throws code 37 for 0, so opening the card before the
	 * connected callback fails.
	 */
	int seState = 0;
	
	public GangnamUICCAccess(Object applicationContext, boolean isDebug) throws NFCMException {
		// initialize uicc connection on construction
		
		connection = new SEManagerConnection() {
			
			@Override
			public void onServiceDisconnected(String compId, int errorCode) {
				isConnected = false;
				Log.i(LOG_TAG,"connection error is: " + errorCode + " " + compId);
				seState = errorCode;
			}
			
			@Override
			public void onServiceConnected(String compId) {
				Log.i(LOG_TAG, "on Service connected! compId is " + compId);
				isConnected = true;
				// 50 is the only value validateSEState explicitly lets through.
				seState = 50;
			}
			
			@Override
			public void onResultAPI(SEMResultData result) {
				Log.i(LOG_TAG, "the result is: " + result.getResultCode().name());
				
			}
			
			@Override
			public void onDispatchAPI(SEMDispatchData dispatch) {
				Log.i(LOG_TAG,"on DispatchAPI: " + dispatch.getMessage());	
			}
		};
		
		// The caller must pass an Android Context; any other object makes this cast throw
		// ClassCastException.
		context = (Context)applicationContext;
		this.isDebug = isDebug;
		
		
		
		try{
			if(!isConnected){
				Log.i(LOG_TAG, "creating new korean UICC Connection Service");
				SEUtility.setServerType(context, true);
				m_objComponent = SEIO.getInstance(context);
				m_objComponent.initialize(APP_KEY, ST_ID,connection);
			}
		} catch(Exception e){
			Log.e(LOG_TAG, "Exception: " + e.getMessage());
			// Any exception from library setup becomes code 21; the original message is only
			// logged.
			throw new NFCMException(NFCMException.desc[21],null,21);
		} 
		
	}
	
	@Override
	public int getSEType() throws NFCMException {
		return 6;
	}
	// maps the state reported by the SE manager to an error, if any
	private void validateSEState() throws NFCMException{
		// States not listed here, such as other error codes from onServiceDisconnected, fall
		// through without throwing, just like 50.
		switch(seState){
			case 50:{
				
				break;
			}
			case -99:
			case -2:
			case -1:
				throw new NFCMException(NFCMException.desc[13],null,13);
			case -30:
			case 0:
				throw new NFCMException(NFCMException.desc[37],null,37);				
			case -10:
				throw new NFCMException(NFCMException.desc[2],null,2);
		}
	}
	
	@Override
	public int cardOpen() throws NFCMException {
		this.validateSEState();
		// init() reports "not connected", "no channel" and "short reply" by returning false, so
		// all of them surface as code 1.
		if(!this.init()){
			Log.e(LOG_TAG, NFCMException.desc[1]);
			throw new NFCMException(NFCMException.desc[1],null,1);
		}
		return 0;
	}
	
	@Override
	public int select(byte[] aid) throws NFCMException {
		this.validateSEState();
		if(!this.init(aid)){
			Log.e(LOG_TAG, NFCMException.desc[1]);
			throw new NFCMException(NFCMException.desc[1],null,1);
		}
		return 0;
		
	}
	
	protected boolean init() throws NFCMException {
		boolean initConnection = false;
		try{
			
			if(!isConnected){
				Log.e(LOG_TAG, "UICC Service not connected!");
				return initConnection;
			}
			
			byte[] selectCEPASCmd = new byte[]{
					(byte) 0x00,
					(byte) 0xa4,			
					(byte) 0x04,
					(byte) 0x00,
					(byte) 0x08,
					(byte) 0xa0,//AID start here
					(byte) 0x00,
					(byte) 0x00,
					(byte) 0x03,
					(byte) 0x41,
					(byte) 0x00,
					(byte) 0x01,
					(byte) 0x01	
			};

			//transmitIO
			byte[] rpdu = new byte[256];
			// The connect result is only logged; success is judged by the channel number and the
			// SELECT reply below.
			int j = m_objComponent.connect();
			if(isDebug) Log.i(LOG_TAG, "SEIO connection status for CEPAS is: " + j);
			
			//get channel
			Log.i(LOG_TAG,"get logic channel!");
			int channel = m_objComponent.getChannel();
			if(isDebug) Log.i(LOG_TAG,"Logic channel # is: " + channel);
			// A channel number of zero or less is treated as failure to open a logical channel.
			if(channel <= 0) {
				Log.e(LOG_TAG,"failed to establish logic channel!");
				return initConnection;
			}
			// Puts the channel number into the low bits of the first byte so the SELECT travels on
			// that channel; channel 2 turns 0x00 into 0x02.
			selectCEPASCmd[0]|=channel;
			
			if(isDebug) Log.d(LOG_TAG, "select cepas command is: " + getHexString(selectCEPASCmd));
			
			j = m_objComponent.transmit(selectCEPASCmd, rpdu);
			if(isDebug) Log.d(LOG_TAG, "transmit return is: " + j + " select response IS: " + getHexString(rpdu));
			// Only the reply length is checked; a reply shorter than two bytes cannot hold even
			// the status word, while any status value passes.
			if(j<2){
				//fails to get select command response, throw error
				Log.e(LOG_TAG, "select CEPAS command fails");
				return initConnection;
			}
			
			//select command execute fine
			initConnection = true;
		}catch(Exception e)
		{
			Log.e(LOG_TAG,"Error occured:",e);
			// Disconnects on any exception, so a half-opened session is not left behind, and false
			// is returned.
			if(m_objComponent!=null) m_objComponent.disconnect();
		}
		return initConnection;
	}

	protected boolean init(byte[] aid) throws NFCMException {
		boolean initConnection = false;
		try{
			
			if(!isConnected){
				Log.e(LOG_TAG, "UICC Service not connected!");
				return initConnection;
			}
			
			if(aid!=null){
				byte[] selectCmd = new byte[]{
						(byte) 0x00,
						(byte) 0xa4, //command start			
						(byte) 0x04,
						(byte) 0x00,
						(byte) 0x00 //lEngth	
				};
				// Sets the length byte to the AID length, so a 7-byte AID yields a 12-byte
				// command: 5 header bytes followed by the AID.
				selectCmd[4] = (byte) aid.length;
				byte[] selectAidCmd = new byte[selectCmd.length+aid.length];
				
				for(int i=0;i<selectAidCmd.length;i++){
					if(i<selectCmd.length ) selectAidCmd[i] = selectCmd[i];
					else selectAidCmd[i] = aid[i-selectCmd.length];
				}

				
				//transmitIO
				m_objComponent.connect();
				
				//get channel
				Log.i(LOG_TAG,"get logic channel!");
				int channel = m_objComponent.getChannel();
				if(isDebug) Log.i(LOG_TAG,"Logic channel # is: " + channel);
				if(channel <= 0) {
					Log.e(LOG_TAG,"failed to establish logic channel!");
					return initConnection;
				}
				
				// Same channel marking as in init(), applied to the built SELECT.
				selectAidCmd[0]|=channel;
				
				int j = m_objComponent.transmit(selectAidCmd, rpdu);
				if(j<2){
					//fails to get select command response, throw error
					Log.e(LOG_TAG, "select aid command fails");
					return initConnection;
				}
				initConnection = true;
			}else{
				// A null AID only logs and returns false, which select turns into code 1.
				Log.e(LOG_TAG, "AID can NOT be null!");
			}
			
		}catch(Exception e)
		{
			Log.e(LOG_TAG,"Error occured:",e);
			if(m_objComponent != null) m_objComponent.disconnect();
		}
		return initConnection;
	}

	@Override
	public int cardClose() {
		// Returns 0 whether or not a component exists to disconnect.
		if(m_objComponent!=null) m_objComponent.disconnect();
		return 0;
	}

	@Override
	public int cardReset() throws NFCMException {
	    return 0;
	}

	@Override
	public boolean isCardAvailable() throws NFCMException {
		return true;
	}

	@Override
	public byte[] sendAPDU(byte[] cmdAPDU) throws NFCMException{
		byte[] resp = null;
		try{
			//transmitIO
			int ln = m_objComponent.transmit(cmdAPDU, rpdu);
			if(ln<2){
				// Thrown here to share the catch below, so a short reply and a transmit exception
				// both become code 22.
				throw new Exception();
			}
			resp = new byte[ln];
			for(int i=0;i<ln;i++) resp[i] = rpdu[i];
		}catch(Exception e){
			Log.e(LOG_TAG,"Error occured:",e);
			NFCMException ex = new NFCMException(NFCMException.desc[22],null,22); 
			throw ex;
		}
		return resp;
	}

	@Override
	public byte[] readPurse() throws NFCMException {
		// Unlike the SELECT commands, this command's first byte is not combined with the channel
		// number.
		byte[] cmd = new byte[]{
				(byte)0x90,
				(byte)0x32,
				(byte)0x03,
				(byte)0x00,
				(byte)0x00 //Data length to Read
		};
    	byte[] rsp = null;
		try{
			//transmitIO
			int ln = m_objComponent.transmit(cmd, rpdu);
			if(ln<2){
				throw new Exception();
			}
			rsp = new byte[ln];
			for(int i=0;i<ln;i++) rsp[i] = rpdu[i];
			if(isDebug) Log.d(LOG_TAG, "read purse command IS: " + getHexString(rsp));
		}catch(Exception e){
			Log.e(LOG_TAG,"Error occured:",e);
			NFCMException ex = new NFCMException(NFCMException.desc[22],null,22); 
			throw ex;
		}
		return rsp;
	}

	@Override
	public byte[] getCSN() throws NFCMException {
		// Returns eight zero bytes without any exchange with the card.
		byte[] CSN = new byte[8];
		return CSN;
	}

	@Override
	public byte[] getChallenge() throws NFCMException {
		byte[] cmd = new byte[]{
				(byte)0x00,
				(byte)0x84,
				(byte)0x00,
				(byte)0x00,
				(byte)0x08 //Length of return
		};
    	byte[] rsp = null;
		try{
			//transmitIO
			int ln = m_objComponent.transmit(cmd, rpdu);
			if(ln<2){
				throw new Exception();
			}
			rsp = new byte[ln];
			for(int i=0;i<ln;i++) rsp[i] = rpdu[i];
			if(isDebug) Log.d(LOG_TAG, "get challenge command IS: " + getHexString(rsp));
		}catch(Exception e){
			Log.e(LOG_TAG,"Error occured:",e);
			NFCMException ex = new NFCMException(NFCMException.desc[22],null,22); 
			throw ex;
		}
		return rsp;
	}

	@Override
	public byte[] secureReadPurse(byte[] secureReadPurseCmd)
			throws NFCMException {
    	byte[] rsp = null;
		try{
			//transmitIO
			int ln = m_objComponent.transmit(secureReadPurseCmd, rpdu);
			if(ln<2){
				throw new Exception();
			}
			rsp = new byte[ln];
			for(int i=0;i<ln;i++) rsp[i] = rpdu[i];
			if(isDebug) Log.d(LOG_TAG, "secure read command IS: " + getHexString(rsp));
		}catch(Exception e){
			Log.e(LOG_TAG,"Error occured:",e);
			NFCMException ex = new NFCMException(NFCMException.desc[22],null,22); 
			throw ex;
		}
		return rsp;
	}

	@Override
	public byte[] credit(byte[] creditCmd) throws NFCMException {
		if(isDebug) Log.d(LOG_TAG,"CREDIT COMMAND IS: " + getHexString(creditCmd));
    	byte[] rsp = null;
		try{
			//transmitIO
			int ln = m_objComponent.transmit(creditCmd, rpdu);
			if(ln<2){
				throw new Exception();
			}
			rsp = new byte[ln];
			for(int i=0;i<ln;i++) rsp[i] = rpdu[i];
			if(isDebug) Log.d(LOG_TAG, "credit command rsp is " + getHexString(rsp));
		}catch(Exception e){
			Log.e(LOG_TAG,"Error occured:",e);
			NFCMException ex = new NFCMException(NFCMException.desc[22],null,22); 
			throw ex;
		}
		return rsp;
	}

	@Override
	public byte[] readLog(int index) throws NFCMException
	{
		byte[] cmd = new byte[]{
				(byte)0x90,
				(byte)0x32,
				(byte)0x03,//command
				(byte)0x00,//p1
				(byte)0x01, //Data length to Read
				(byte)0x00, //choose log by index, default is 0
				(byte)0x10 //Log size
		};

		String s = getHexString(cmd);
		if(isDebug) Log.d(LOG_TAG, "READ LOG COMMAND IS: " + s);

    	// Replaces the log index byte after the command has been logged; the cast keeps only the
    	// low 8 bits, so index 1 gives the same bytes as CEPAS_ReadLog2.
    	cmd[5] = (byte) index;
    	byte[] rsp = null;
		try{
			//transmitIO
			int ln = m_objComponent.transmit(cmd, rpdu);
			if(ln<2){
				throw new Exception();
			}
			rsp = new byte[ln];
			for(int i=0;i<ln;i++) rsp[i] = rpdu[i];
			if(isDebug) Log.d(LOG_TAG, "read Log length for index " + index + " is " + rsp.length);
		}catch(Exception e){
			Log.e(LOG_TAG,"Error occured:",e);
			NFCMException ex = new NFCMException(NFCMException.desc[22],null,22); 
			throw ex;
		}
		return rsp;
	}

	@Override
	public boolean isConnected() {
		if(isDebug) Log.d(LOG_TAG,"isConnected is " + isConnected);
		return isConnected;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		if(isDebug) Log.d(LOG_TAG,"destroy uicc access class...");
		// Passes finalization on to the library component so it can release its resources.
		if(m_objComponent!=null) m_objComponent.finalize();
	}
	
	

}
