package com.talritix.nfc;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.Locale;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the purse record and, depending on the mode, the transaction logs, and turns their hex
 * fields into display strings in CardDetails and Transaction objects.
 */
public class CardInfoHandler  extends Generic implements NFCManagerHandler{
	private static String LOG_TAG = "CARD_DETAILS";
	public CardInfoHandler(EzlNFCManager m)
	{
		nfcm = m;		
	}
	
	byte[] CAN;
	byte[] CSN;
	byte[][] ReadLogs;
	private int TransactionType;
	private int TransactionValue;
	EzlNFCManager nfcm;
	/**
	 * Starts at 2, the details-only mode; getCardDetails overwrites it with the mode it runs in.
	 */
	private int currentOperation = 2;

	@Override
	public int getCurrentOperation() {
		return currentOperation;
	}
	
	int progress;
	@Override
	public int getProgress() {
		return progress;
	}
	
	public void setCurrentOperation(int op) {
		this.currentOperation = op; 
	}
	
	/*THIS FUNCTION IS RESPONSIBLE FOR GETTING CARD INFO INTO CARD DETAIL OBJECT
	 * THE MANAGER'S isDebug FLAG DECIDES WHETHER TO SHOW LOG OR NOT
	 * MODE = 2 : GET CARD DETAILS ONLY, ANY OTHER MODE : GET CARD DETAILS AND TRANSACTION HISTORY.*/

	public CardDetails getCardDetails(int mode, EzlNFCManager h) throws NFCMException {
		setProgress(0);
		
		String readPurseRspStr="";
		byte[] readPurseRsp;
		
		CardDetails cardDetails = new CardDetails();
		try {
						
			//get purse info and CAN
			setCurrentOperation(mode);			
			if(h.isDebug) Log.d(LOG_TAG, "uicc is opened");
			// The card is opened before any check so that the finally block can close it,
			// whichever step fails.
			h.se.cardOpen();
			
			if (!h.se.isCardAvailable()){
				Log.e(LOG_TAG, NFCMException.desc[1]);
				throw new NFCMException(NFCMException.desc[1], null, 1);
			}
			
			readPurseRsp = h.se.readPurse();
			// Purse responses under 67 bytes are rejected with code 24 before any field is cut out
			// of them.
			if (readPurseRsp.length < 67) {
				Log.e(LOG_TAG, "wrong  read purse data");
				throw new NFCMException(NFCMException.desc[24], null, 24);
			};
			setProgress(50);
			
			readPurseRspStr = getHexString(readPurseRsp);
			// Eighteen hex zeros means the first nine bytes are zero; such purse data is rejected
			// with code 24.
			if (readPurseRspStr.startsWith("000000000000000000")) {
				Log.e(LOG_TAG, NFCMException.desc[24]);
				throw new NFCMException(NFCMException.desc[24], null, 24);
			} 
			if(h.isDebug) Log.d(LOG_TAG, "read purse rsp: " + readPurseRspStr);
			
									
			if (mode == 2)
			{
				setCurrentOperation(2);
				if(h.isDebug) Log.d(LOG_TAG, "card details mode is: 2");
				getCardInfo(readPurseRsp, cardDetails);
			}
			else
			{
				if(h.isDebug) Log.d(LOG_TAG, "card detaisl mode is: 1");
				setCurrentOperation(1);
				//get card info
				getCardInfo(readPurseRsp, cardDetails);
				
				byte[] readLogRsp;
										
				// The count comes from one signed byte of the purse record, so a byte of 0x80 or
				// more is negative and leaves txnHistory null, as zero does.
				if (cardDetails.HistoryRecordNum > 0)
				{
					cardDetails.txnHistory= new Transaction[cardDetails.HistoryRecordNum];															
					
					for (int i = 0; i<cardDetails.HistoryRecordNum; i++)
					{		
						cardDetails.txnHistory[i] = new Transaction();
						readLogRsp = h.se.readLog(i);		
						
						String readLogRspStr = getHexString(readLogRsp);
						if(h.isDebug) Log.d(LOG_TAG, "Log no." + i + " and return is: " + readLogRspStr);
							
						// Each log must hold at least 16 bytes: an 8-byte header of type, amount
						// and time, then 8 bytes of user data.
						if (readLogRsp.length<16) {
							Log.e(LOG_TAG, "txn log length not correct");
							throw new NFCMException(NFCMException.desc[24], null, 24);
						};
						// Bytes 8 to 15 are the record's user data; the header reaches getTxnLog
						// as hex inside TransactionStr.
						byte[]  baKeyword = new byte[8];
						for (int k = 0; k < baKeyword.length; k++)
						    baKeyword[k] = readLogRsp[k+8];
						
						String TransactionStr = getHexString(readLogRsp);
						if(h.isDebug)Log.d(LOG_TAG, "transaction string is: " + TransactionStr);
						
						getTxnLog(TransactionStr, baKeyword, cardDetails.getAutoloadAmt(), cardDetails.txnHistory[i]);
					}
					
				}
				else
				{
					cardDetails.txnHistory = null;
				}
				if(h.isDebug) Log.d(LOG_TAG, "no txn history found");
			}
			
			}
		catch (NFCMException ex){
			ex.printStackTrace();
			throw ex;
		}
		
		catch(Exception ex )
		{
			ex.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}
		finally {
			if (h.isDebug) Log.d(LOG_TAG, "uicc is closed");
			h.se.cardClose();
		}
		// Set directly, not through setProgress, and reached only on success, so a failed read
		// leaves progress at its last step.
		progress = 100;
		return cardDetails;
	}
	
	
	/*THIS FUNCTION IS RESPONSIBLE FOR PARSING TRANSACTION STRING (RETRIEVED FROM READ LOG AND READ PURSE COMMAND ) TO 
	 * RETREIVE CORRESPOND TRANSACTION DETAILS. PASSING ALL INFO REQUIRED TO PARSE TRANSACTIONS INTO THIS METHOD.
	 * 
	 * TRANSACTIONSTR STRING CONTAINING ENTIRE TRANSACTION INFO RETRIEVED FROM THE CARD
	 * USERDATA	BYTE ARRAY WHICH CONTAINS ONLY USERDATA FROM TRANSACTION STRING
	 * ALAMT STRING CONTAINING TOPUP AMOUNT AS DISPLAYED ON SCREEN
	 * TXN TRANSACTION OBJECT CONTAINING PARSED VALUES FOR ALL FIELDS.*/
	
	private void getTxnLog(String TransactionStr, byte[]  userData, String ALAmt, Transaction txn) throws NFCMException{
		
		if(nfcm.isDebug) Log.d(LOG_TAG, "call txn log: ");
		
		// Header layout in hex characters: 0-2 type byte, 2-8 three-byte amount, 8-16 four-byte
		// time. A record whose first four bytes are zero is rejected with code 24.
		if (TransactionStr.startsWith("00000000"))
		{
			Log.e(LOG_TAG, "wronng txn record data");
			throw new NFCMException(NFCMException.desc[24], null, 24);
		}
		
		String typeStr = TransactionStr.substring(0,2);
		txn.txnType = getTypeString(typeStr);
		// F0 is only a placeholder name; checkAmount turns it into "AL Enable" for three known
		// amount fields.
		if (txn.txnType.equals("Miscellaneous"))
			txn.txnType = checkAmount(TransactionStr.substring(2,8),typeStr);
		
		// The raw type code, not the name, goes to getAmount, so F0, 11 and 83 give "N.A".
		txn.txnAmt = getAmount(TransactionStr.substring(2,8),typeStr);
		
		String dateStr = TransactionStr.substring(8,16);				
		txn.txnDatetime = getDatetime(dateStr);
		
		if (txn.txnType.equals("AL Enable"))
		{
			// The last-transaction header from the purse record is exactly 16 characters long, so
			// it always uses the ASCII user data. Log records are longer and use their bytes 8 to
			// 10.
			if (TransactionStr.length()>16)		//check the transaction length
				txn.txnUserData = getUserDataString(TransactionStr.substring(16,22),TransactionStr.substring(2,8));
			else
				txn.txnUserData = getCharFromHex(userData);
		}
		else
			txn.txnUserData = getCharFromHex(userData);
		
		// Bit 0 of the last user data byte marks a transaction that carried an autoload; only then
		// is the card's autoload amount shown.
		if (((byte) (userData[7] & 0x01)) == 0x01)
		{
			txn.txnALAmt = ALAmt;				
			if(nfcm.isDebug) Log.d(LOG_TAG, "autoload amount is: " + ALAmt);
		}
		else
			txn.txnALAmt = "$0.00";
		
		
		//DBC records keep the raw user data
		if (typeStr.endsWith("07"))
		{
			txn.txnUserData = ERPCBC(userData);
		}
		else if (typeStr.endsWith("09"))
		{
			txn.txnUserData = EPSTBC(userData);
		}
					
	}
	
	/*THIS FUNCTION IS RESPONSIBLE FOR GETTING CARD INFO INTO CARD DETAIL OBJECT
	 * AS A CONTINUATION TO THE GETCARDDETAILS FUNCTION - PASSING ONLY THE ACTUAL RETURN VALUE
	 * AND THE ANCESTER CARDDETAIL OBJECT*/
	private void getCardInfo(byte[] readPurseRsp, CardDetails cardDetails) throws NFCMException{
			
		// Purse offsets in hex characters, with bytes in brackets: status 2-4 (1), balance 4-10
		// (2-4), autoload amount 10-16 (5-7), CAN 16-32 (8-15), expiry 48-52 (24-25), last
		// transaction header 92-108 (46-53), card profile 132-134 (66). The last transaction's
		// user data is bytes 54 to 61, and the log count is byte 40.
		String readPurseRspStr = getHexString(readPurseRsp );
		String al = readPurseRspStr.substring(4,10);
		
		long hexAmt = Long.parseLong(readPurseRspStr.substring(4, 10), 16);
		//get card detail info										
		cardDetails.can = readPurseRspStr.substring(16,32);
		cardDetails.purseBalance = getAmount(readPurseRspStr.substring(4,10),"");
		cardDetails.intPurseBalance = (int)getAmountInt(readPurseRspStr.substring(4,10),"");
		cardDetails.expiryDate = getDate (readPurseRspStr.substring(48,52));
		cardDetails.autoloadStatus = getALStatus(readPurseRspStr.substring(2,4));
		cardDetails.status = getPusrseStatus(readPurseRspStr.substring(2,4));
		cardDetails.auloloadAmount = getALAmount(readPurseRspStr.substring(2,4),readPurseRspStr.substring(10,16));
		cardDetails.cardProfile  = getCardProfile(readPurseRspStr.substring(132,134));
		//get last transaction
		String lastTransactionStr = readPurseRspStr.substring(92,108);
		if(nfcm.isDebug) Log.d(LOG_TAG, "last txn string: " + lastTransactionStr);
		byte[]  baKeyword = new byte[8];
		for (int i = 0; i < baKeyword.length; i++)
		    baKeyword[i] = readPurseRsp[i+54];
			
		getTxnLog(lastTransactionStr, baKeyword,cardDetails.getAutoloadAmt(),cardDetails.lastTxn);
		cardDetails.HistoryRecordNum = readPurseRsp[40];
	}
	
		
	/**
	 * Only the last two characters are compared; an unknown code is returned unchanged as its hex
	 * text.
	 */
	private String getTypeString(String typeStr)
	{
		
		//determine transaction type		
		
		if (typeStr.endsWith("A0"))
			typeStr = "Retail Payment";				
		else if (typeStr.endsWith("F0"))
			typeStr = "Miscellaneous";				
		else if (typeStr.endsWith("87"))
			typeStr = "Bus Refund with AL Disable";				
		else if (typeStr.endsWith("86"))
			typeStr = "Bus Payment with AL Disable";				
		else if (typeStr.endsWith("85"))
			typeStr = "Rail Payment with AL Disable";				
		else if (typeStr.endsWith("84"))
			typeStr = "Purse and AL Disable";				
		else if (typeStr.endsWith("83"))
			typeStr = "AL Disable";				
		else if (typeStr.endsWith("76"))
			typeStr = "Bus Refund";					
		else if (typeStr.endsWith("75"))
			typeStr = "Add Value";				
		else if (typeStr.endsWith("66"))
			typeStr = "Cash back";				
		else if (typeStr.endsWith("3B"))
			typeStr = "VEP Payment";				
		else if (typeStr.endsWith("32"))
			typeStr = "EZL Debit";				
		else if (typeStr.endsWith("31"))
			typeStr = "Bus Payment";				
		else if (typeStr.endsWith("30"))
			typeStr = "Rail Payment";
		else if (typeStr.endsWith("11"))
			typeStr = "Purse Disable";	
		else if (typeStr.endsWith("09"))
			typeStr ="EPS TBC (Time Based Charging)";
		else if (typeStr.endsWith("08"))
			typeStr ="ERP DBC (Distance Based Charging)";  
		else if (typeStr.endsWith("07"))
			typeStr = "ERP CBC (Congestion Based Charging)";
		
		return typeStr;
		
	}
	/**
	 * The typeStr argument is ignored; the result depends only on the amount field, e.g. "021108"
	 * gives "AL Enable" and anything unlisted gives "Miscellaneous".
	 */
	public String checkAmount(String temp,String typeStr){
		
		if (temp.equals("000903"))// to make sure it's auto load enable
			typeStr = "AL Enable";
		else if (temp.equals("021108"))	
			typeStr = "AL Enable";
		else if (temp.equals("021301"))
			typeStr = "AL Enable";
		else
			typeStr = "Miscellaneous";
		
		return typeStr;
		
	}
	
	/**
	 * Only amount field "000903" carries a reload amount, in cents, in userData: "0007D0" is 2000,
	 * shown as $20. An unlisted value gives an empty string. Any other amount field means the
	 * reload was activated.
	 */
	private String getUserDataString(String userData, String temp){
		
		String str ="";
		if (temp.equals("000903"))
		{
			if (userData.equals("0007D0"))
				str = "Application for EZ-Reload ($20)";
			else if (userData.equals("000BB8"))
				str = "Application for EZ-Reload ($30)";
			else if (userData.equals("000FA0"))
				str = "Application for EZ-Reload ($40)";
			else if (userData.equals("001388"))
				 str = "Application for EZ-Reload ( $50 )";
		}
		else
		{
			str = "EZ-Reload successfully activated";
		}			
		
		return str;
	}
	
	/**
	 * The amount is a 24-bit field in cents. A field starting with '0' is positive: "0003E8" is
	 * 1000 and gives " $10.00". Otherwise it is taken as two's complement: "FFFC18" gives 0xFFFFFF
	 * - 0xFFFC18 + 1 = 1000, shown as "-$10.00".
	 */
	public String  getAmount(String temp, String txnType)
	{
		String s="";
		if (txnType.startsWith("F0"))		//for miscellaneous txn type, amount is not applicable
		{
			s = "N.A";		
		}
		else if (txnType.startsWith("11"))		//for Purse Disable type, amount is not applicable
		{
			s = "N.A";		
		}
		else if (txnType.startsWith("83"))		//for AL Disable type, amount is not applicable
		{
			s = "N.A";		
		}
		else
		{	
			if (temp.startsWith("0"))			//positive signed integer
			{					
				int index = 0;

				// Stops at the last character, so "000000" parses as "0".
				while (index<temp.length()-1&&temp.substring(index).startsWith("0"))
				{
					index++;
				}
				int j = Integer.parseInt(temp.substring(index), 16);
				String amount = new DecimalFormat("###,###,###.##", new DecimalFormatSymbols(Locale.US)).format(j * 0.01);						
				amount = dotAppending(amount);							
				s = " $" + amount;	
			}
			else		//negative signed integer
			{			
				String hex = "FFFFFF";
				long value = Long.parseLong(hex, 16);
				long valueCurrent = Long.parseLong(temp, 16);
				valueCurrent = value - valueCurrent + 1; 

				// now formatting the amount
				String amount = new DecimalFormat("###,###,###.##", new DecimalFormatSymbols(Locale.US)).format(valueCurrent * 0.01);								
				amount = dotAppending(amount);							
				s = "-$" + amount;
			}
		}
		return s;
	}
	
	/**
	 * Same rules as getAmount, but returns cents as an int; F0, 11 and 83 return 0.
	 */
	public int getAmountInt(String temp, String txnType)
	{
		int j = 0;
		if (txnType.startsWith("F0"))		//for miscellaneous txn type, amount is not applicable
		{						
		}
		else if (txnType.startsWith("11"))		//for Purse Disable type, amount is not applicable
		{						
		}
		else if (txnType.startsWith("83"))		//for AL Disable type, amount is not applicable
		{						
		}
		else
		{	
			if (temp.startsWith("0"))//positive signed integer
			{					
				int index = 0;

				while (index<temp.length()-1&&temp.substring(index).startsWith("0"))
				{
					index++;
				}
				j = Integer.parseInt(temp.substring(index), 16);
			}
			else		//negative signed integer
			{			
				String hex = "FFFFFF";
				long value = Long.parseLong(hex, 16);
				long valueCurrent = Long.parseLong(temp, 16);
				valueCurrent = value - valueCurrent + 1; 

				// now formatting the amount
				String amount = new DecimalFormat("###,###,###.##", new DecimalFormatSymbols(Locale.US)).format(valueCurrent * 0.01);								
				amount = dotAppending(amount);							
				
				j = -(int)valueCurrent;
			}
		}
		return j;
	}
	
	/**
	 * Pads the formatter's output to two decimals: "10" becomes "10.00" and "1.5" becomes "1.50".
	 */
	private String  dotAppending(String amount)
	{
		int dot = amount.indexOf(".");
		if (dot<0)
		{
			amount = amount + ".00";
		}
		else if (dot == amount.length()-2)
		{
			amount = amount + "0";
		}
		
		return amount;
	}
	
	/**
	 * The card counts seconds. 788918400 is 9131 days, the same offset getDate adds in days, and
	 * 28800 takes off eight hours before the conversion to milliseconds. The result is formatted
	 * in the device's default time zone.
	 */
	public String getDatetime (String temp)
	{
		//getting the calculation for hex number
		
		long j = Long.parseLong(temp,16);
		j = j + 788918400;
		j = j - 28800;
		j = j * 1000;
		
		//converting timestamp to date time		
		Date date = new Date();
		date.setTime(j);		
		SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dateStr = SDF.format(date);		
		
		return dateStr;
	}
	
	/**
	 * A two-byte day count from the card plus 9131 days, converted to milliseconds; "0000" gives
	 * day 9131 after the Unix epoch.
	 */
	public String getDate(String temp)
	{
	long j = Long.parseLong(temp,16);
	j = j + 9131;
	j = j * 24 * 60 * 60 * 1000;

		Date date = new Date();
		date.setTime(j);
		SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy");
		String dateStr = SDF.format(date);
		
		
		return dateStr;
	}
	
	/**
	 * If decoding fails, the stack trace is printed and an empty string is returned.
	 */
	public String getCharFromHex(byte[] baKeyword){
		
		String s="";		
		
		try {
			s = new String(baKeyword, "ascii");
		} catch (Exception e1) {			
			e1.printStackTrace();
		}	
		
		return s;
	}
	
	/**
	 * Status bit 0 means the purse is enabled and bit 1 that autoload is enabled; autoload is
	 * reported only when bit 0 is set. Byte.parseByte throws on "80" to "FF", which getCardDetails
	 * turns into code 13.
	 */
	public String getALStatus (String purseStatus)
	{
		String index = "";
		byte j  = Byte.parseByte(purseStatus,16);
		if ((byte) (j & 0x01) == 0x00)
		{
			index = "N.A";
		}
		else if ((byte) (j & 0x02) == 0x00)
		{
			index = "Not Enabled";
		}
		else
		{
			index = "Enabled";			
		}		
		return index;
	}
	
	public String getPusrseStatus (String purseStatus)
	{		
		String index  = "";		
		byte j  = Byte.parseByte(purseStatus,16);
		if ((byte) (j & 0x01) == 0x00)
		{			
			index = "Not Enabled";
		}
		else
		{
			index = "Enabled";			
		}
		return index;		
	}
	
	/**
	 * Only the low six bits are returned, in decimal: "C5" gives 5.
	 */
	public String getCardProfile (String purseStatus)
	{
		//the top two bits may be set, so parse as an unsigned hex byte
		byte j  = (byte) Integer.parseInt(purseStatus,16);
		byte b = 0;
		byte cardProfileType = -1; 			
		b = (byte)((j>>>6)&0x03);
		cardProfileType = (byte)(j&0x3F);
				
		return Byte.toString(cardProfileType);		
	}
	
	/**
	 * Same bit rules as getALStatus; the empty type string means getAmount always formats the
	 * amount.
	 */
	public String getALAmount (String purseStatus, String amt)
	{
		String s = "";
		byte j  = Byte.parseByte(purseStatus,16);
		if ((byte) (j & 0x01) == 0x00)
		{
			s = "N.A";
		}
		else if ((byte) (j & 0x02) == 0x00)
		{
			s= "N.A";
		}
		else
		{
			s = getAmount(amt,"");
		}
		return s;
	}

	/**
	 * Logs every change at info level, whatever isDebug says.
	 */
	public void setProgress(int i) {
		progress  = i;
		Log.i(LOG_TAG, "progress is " + i);
	}

	//for ERP --------------
	
		public String ERPCBC (byte[] userData)
		{			
			// Bytes 4 and 5 of the user data, in hex, form the gantry ID; an array of any other
			// length than 8 gives an empty string.
			byte[] gantryID = new byte[2];
			String s = "";
			Log.i(LOG_TAG, "userData length is " + userData.length);
			if (null != userData && userData.length == 8)
			{
				gantryID[0] = userData[4];
				gantryID[1] = userData[5];				
				s= "Gantry ID " + getHexString(gantryID);
			}			
			return s;
		}
		
		public String ERPDBC (byte[] userData)
		{		
			return "";
		}
		
		public String EPSTBC (byte[] userData)
		{
			// Bytes 3 to 5 of the 8-byte user data form the car park gantry ID, shown in hex; a
			// null array or any other length gives an empty string.
			String s ="";
			byte[] gantryID = new byte[3];					
			if (null != userData && userData.length == 8)
			{
				gantryID[0] = userData[3];
				gantryID[1] = userData[4];
				gantryID[2] = userData[5];
				s = "Car Park Gantry ID " + getHexString(gantryID);				
			}			
			return s;
		}
		
		//--------------------
}
