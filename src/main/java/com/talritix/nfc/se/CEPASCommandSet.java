package com.talritix.nfc.se;

import com.talritix.nfc.NFCMException;

/**
 * Interface fields are implicitly static and final, but array contents stay writable. Copy an
 * array before patching bytes in it, such as a log index, or every user sees the change.
 */
public interface CEPASCommandSet {
	public byte[] CEPAS_Select = {
			(byte) 0x00,
			(byte) 0xa4,			
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x02,
			(byte) 0x40,
			(byte) 0x00	
	};
	
	
	public byte[] CEPAS_SpecialCmd = 
	{
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x0c,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
	};
	
	//purse info
	public byte[] CEPAS_ReadPurse = 
	{
			(byte)0x90,
			(byte)0x32,
			(byte)0x03, //command
			(byte)0x00,
			(byte)0x00,
			(byte)0x00,
			(byte)0x00 
	};
	
	//transaction log
	public byte[] CEPAS_ReadLog = 
	{
			(byte)0x90,
			(byte)0x32,
			(byte)0x03, //command
			(byte)0x00, //p1
			(byte)0x01,  //Data length to Read
			(byte)0x00, //choose log by index, default is 0
			(byte)0x10  //Log size
	};
	
	//transaction log
	public byte[] CEPAS_ReadLog2 = 
	{
			(byte)0x90,
			(byte)0x32,
			(byte)0x03,//command
			(byte)0x00,//p1
			(byte)0x01, //Data length to Read
			(byte)0x01, //choose log by index, default is 0
			(byte)0x10 //Log size
	};
	//Get challenge
	public byte[] GetChallenge = 
	{
			(byte)0x00,
			(byte)0x84,
			(byte)0x00,
			(byte)0x00,
			(byte)0x08
	};

	byte[] getChallenge() throws NFCMException;

	byte[] secureReadPurse(byte[] secureReadPurseCmd) throws NFCMException;

	byte[] credit(byte[] creditCmd) throws NFCMException;

	/**
	 * The index goes into byte 5 of the read-log command, so only its low 8 bits reach the card.
	 */
	byte[] readLog(int index) throws NFCMException;

	byte[] getCSN() throws NFCMException;

	byte[] readPurse() throws NFCMException;
	
}
