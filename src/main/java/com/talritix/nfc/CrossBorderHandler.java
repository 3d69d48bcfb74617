/*
 * Sends management commands to the secure element. It can set the contactless mode (A, B or both)
 * and read an 8-byte CSN, both through the applet in aid. It can also read a 4-byte CEPAS version
 * through a separate applet. Each method selects an applet, sends one APDU and checks that the
 * second-last response byte is 0x90. The finally block closes the card whether the call succeeds
 * or fails. NFCMException passes through unchanged, and any other exception becomes code 13.
 */
package com.talritix.nfc;

import android.util.Log;

public class CrossBorderHandler extends Formatter implements NFCManagerHandler {
	
	EzlNFCManager nfcm;
	public CrossBorderHandler(EzlNFCManager h)
	{
		nfcm = h;
		
	}
	
	public int progress;
	public static final String LOG_TAG = "Cross Border";
	/**
	 * Used by SetCLMode and getCSN. getCEPASVer declares a local aid that shadows this field.
	 */
	public static byte[] aid = {0x11,0x22,0x33,0x44,0x55,0x66,0x01};	
	/**
	 * SetCLMode accepts only these three values, 0 to 2. Any other type is rejected with code 33.
	 */
	public static final int TYPE_A = 0;
	public static final int TYPE_B = 1;
	public static final int TYPE_AnB = 2;
	
	@Override
	public int getCurrentOperation() {
		return 8;
	}
	
	@Override
	public int getProgress() {
		return progress;
	}
	
	public void SetCLMode(int type) throws NFCMException
	{
		
		// All three commands share the header 80 02 0C 00. The fifth byte is the data length: 3
		// for a single type and 6 for A and B. The TYPE_AnB data is the type A data followed by
		// the type B data.
		byte[] cmdTypeA = {(byte)0x80, (byte)0x02, (byte)0x0C, (byte)0x00, 
				(byte)0x03, (byte)0x01, (byte)0x01, (byte)0x02};
		byte[] cmdTypeB = {(byte)0x80, (byte)0x02, (byte)0x0C, (byte)0x00, 
				(byte)0x03, (byte)0x11, (byte)0x01, (byte)0x02};
		byte[] cmdTypeAnB = {(byte)0x80, (byte)0x02, (byte)0x0C, (byte)0x00, 
				(byte)0x06, (byte)0x01, (byte)0x01, (byte)0x02,
				(byte)0x11, (byte)0x01, (byte)0x02};
		
		try
		{		
			// An out-of-range type skips select and throws 33. The finally block still closes the
			// card.
			if (type>=0 && type<3)
			{
				nfcm.se.select(aid);		
				if(nfcm.isDebug) Log.d(LOG_TAG, "WD applet is selected for contactless mode setting");
				byte[] rspApdu;
				switch (type)
				{
					case TYPE_A:
						rspApdu = nfcm.se.sendAPDU(cmdTypeA);
						if(nfcm.isDebug) Log.d(LOG_TAG, "type A is selected");
						break;
					case TYPE_B:
						rspApdu = nfcm.se.sendAPDU(cmdTypeB);
						if(nfcm.isDebug) Log.d(LOG_TAG, "type B is selected");
						break;
					case TYPE_AnB:
						rspApdu = nfcm.se.sendAPDU(cmdTypeAnB);
						if(nfcm.isDebug) Log.d(LOG_TAG, "type AnB is selected");
						break;
					default:
						throw new NFCMException(NFCMException.desc[33], null, 33);	
				}
				// This reads SW1, the second-last byte. A response shorter than 2 bytes raises an
				// index exception, and the generic catch turns it into code 13.
				if(rspApdu == null || rspApdu[rspApdu.length-2] != (byte)0x90)
				{
					if(nfcm.isDebug) Log.d(LOG_TAG, "no response from contactless type setting command");
					throw new NFCMException(NFCMException.desc[34], null, 34);
				}
									
			}	
			else 
			{
				if(nfcm.isDebug) Log.d(LOG_TAG, "type A is selected");
				throw new NFCMException(NFCMException.desc[33], null, 33);
			}
		}
		catch (NFCMException e)
		{
			throw e;			
		}
		catch (Exception e)
		{
			if(nfcm.isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}
		finally
		{
			if(nfcm.se != null) nfcm.se.cardClose();			
		}
		if(nfcm.isDebug) Log.d(LOG_TAG, "contactless type is successfully set");
	}
	
	public byte[] getCSN() throws NFCMException
	{
		byte[] csn = new byte[8];
		// All bytes are zero except INS 0xCC. That gives CLA, P1, P2 and Le all 00.
		byte[] cmd = new byte[5];
		cmd[1] = (byte)0xCC;
		try 
		{
			nfcm.se.select(aid);
			if(nfcm.isDebug) Log.d(LOG_TAG, "WD applet is selected for get CSN command");
			byte[] rspApdu = nfcm.se.sendAPDU(cmd);
			if(nfcm.isDebug) Log.d(LOG_TAG, "send getCSN APDU command");
			// At least 10 bytes are needed: 8 CSN bytes followed by the 2-byte status word. The
			// CSN is the first 8 bytes.
			if(rspApdu == null || rspApdu.length < 10 || rspApdu[rspApdu.length-2] != (byte)0x90)
			{
				if(nfcm.isDebug) Log.d(LOG_TAG, "wrong response from get CSN command");
				throw new NFCMException(NFCMException.desc[35], null, 35);
			}
			
			for (int i = 0; i < 8; i++)
				csn[i] = rspApdu[i];							
		} 
		catch (NFCMException e) 
		{
			throw e;			
		}
		catch (Exception e) 
		{
			if(nfcm.isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}
		finally
		{
			if(nfcm.se != null) nfcm.se.cardClose();			
		}
		
		return csn;
	}
	
	public byte[] getCEPASVer() throws NFCMException
	{
		byte[] ver = new byte[4];
		byte[] aid = {(byte)0xA0, 0x00, 0x00, 0x03, 'A', 0x00, 0x01, 0x01};
		// P1 and P2 are the characters '_' and 'R', and Le 0x0F asks for 15 bytes.
		byte[] cmd = {(byte)0x90, (byte)0xCA, '_', 'R', 0x0F};
		try 
		{
			nfcm.se.select(aid);
			if(nfcm.isDebug) Log.d(LOG_TAG, "CEPAS applet is selected for get data (CEPAS ver)");
			byte[] rspApdu = nfcm.se.sendAPDU(cmd);
			if(nfcm.isDebug) Log.d(LOG_TAG, "send get Cepas version APDU command");
			// 17 bytes means 15 data bytes plus the status word. The version is copied from
			// response indices 3 to 6.
			if(rspApdu == null || rspApdu.length < 17 || rspApdu[rspApdu.length-2] != (byte)0x90)
			{
				if(nfcm.isDebug) Log.d(LOG_TAG, "wrong response from get Cepas version command");
				throw new NFCMException(NFCMException.desc[36], null, 36);
			}
			
			for (int i = 0; i < 4; i++)
				ver[i] = rspApdu[i+3];							
		} 
		catch (NFCMException e) 
		{
			throw e;			
		}
		catch (Exception e) 
		{
			if(nfcm.isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}
		finally
		{
			if(nfcm.se != null) nfcm.se.cardClose();			
		}
		
		return ver;
	}
}
