/*
 * Copies a raw card buffer of up to 4000 bytes and reads fixed-width text fields out of it by
 * numeric field code. Alongside that are static helpers that build a transaction reference from
 * the current date and time, and instance helpers that check and convert typed payment amounts
 * into cents. The constructor must run first, because the field readers slice the copied buffer
 * after decoding it as one string. The reference builder joins a year-month-day part to a time
 * part, and the time part strips its colons through the shared token-rewriting helper
 * replaceAllWords.
 */
package com.talritix.nfc;

import java.util.Calendar;
import java.util.StringTokenizer;

public class Card extends Generic{
	
	/**
	 * Bytes past the copied size stay zero. Offsets used by the field readers are string indexes,
	 * which match byte offsets only while the data decodes one character per byte.
	 */
	public byte[] CardData = new byte[4000]; 
	public byte[][] CardDataBlock;
	public byte[] CardIssueBlock;
	/**
	 * Number of bytes actually copied, never more than 4000.
	 */
	int CardDataSize;
	
	public long PhysicalID;
	public int BaseDate;
	public int InitialisationVersion;
	public int CardStatus;
	public int CardType;
	
	public String Name;
	public int TicketType1;
	public int TicketType1Start;
	public int TicketType1Validity;
	public int TicketType1End;
	public int TicketType2;
	public int TicketType2Start;
	public int TicketType2Validity;
	public int TicketType2End;
	public int CurrentDay;  
	public int Purse;
	public int MaxPurse;
	public String PersonalID;
	public String StaffID;
	public int NetPurse;
	public int PassiveVersion;
	public int LifeCycleCount;
	public byte[] LoyaltyControl;
	public int EquipmentCode;
	public int[] LogType;
	public int[] LogServiceProvider;
	public int[] LogTime;
	public int[] LogValue;
	public int[] LogVersion;
	public int[] LogAddValueType;
	public int ProjectID;
	public int EarMarkedFare;
	public int[] CouponExpiryDate; 
	public byte[] CouponMerchantCode;  
	public byte[] CouponProductCode;  
	public String[] CouponFilename;
	public byte[][] TxnLogData;
	
	/**
	 * Data must hold at least Size bytes, or 4000 when Size is larger, or the copy loop throws
	 * ArrayIndexOutOfBoundsException. A negative Size copies nothing.
	 */
	public Card(byte[] Data, int Size){		
		
		CardDataSize = Size;
		
	    // The cap keeps the copy inside the fixed 4000-byte CardData array.
	    if(CardDataSize > 4000)
	    	CardDataSize = 4000;
	    
		for(int count1=0; count1<CardDataSize; count1++)
		{
			CardData[count1] = Data[count1];
		}
		 
	}
	
	/**
	 * Decodes the whole buffer as text and returns the slice mapped to the field code; the 0x01xx
	 * and 0x02xx codes all end at or before index 308. Some codes trim surrounding spaces, and any
	 * unknown code returns the literal "Test".
	 */
	public String  CardFieldDescription(int Field)
	{
		
		String data = new String(CardData);

		String string = new String();
		
		switch(Field)
		{

	    case 0x0100:
	    	string = string.concat(data.substring(0,3));		  
	    	break;
	    	
	    case 0x0101:
	    	string = string.concat(data.substring(3,18));		  
	    	break;
	    	
	    case 0x0102:
	    	// Index 18 is skipped here; code 0x0211 reads that single character.
	    	string = string.concat(data.substring(19,29)).trim();		  
	    	break;
	    	
	    case 0x0103:
	    	string = string.concat(data.substring(29,39));		  
	    	break;
	    	
	    case 0x0104:
	    	string = string.concat(data.substring(39,55));		  
	    	break;
	    	
	    case 0x0105:
	    	string = string.concat(data.substring(55,71));		  
	    	break;

	    case 0x0200:
	    	string = string.concat(data.substring(71,83)).trim();		  
	    	break;

	    case 0x0201:
	    	string = string.concat(data.substring(83,95));		  
	    	break;

	    case 0x0202:
	    	string = string.concat(data.substring(95,105));		  
	    	break;

	    case 0x0203:
	    	string = string.concat(data.substring(105,113));		  
	    	break;

	    case 0x0204:
	    	// Indexes 113 to 135 belong to codes 0x0212 and 0x0213 further down, so this range
	    	// starts at 135.
	    	string = string.concat(data.substring(135,139));		  
	    	break;

	    case 0x0205:
	    	string = string.concat(data.substring(139,149));		  
	    	break;

	    case 0x0206:
	    	string = string.concat(data.substring(149,179));		  
	    	break;

	    case 0x0207:
	    	string = string.concat(data.substring(179,183));		  
	    	break;

	    case 0x0208:
	    	string = string.concat(data.substring(183,203));		  
	    	break;

	    case 0x020A:
	    	string = string.concat(data.substring(203,223));		  
	    	break;

	    case 0x020B:
	    	string = string.concat(data.substring(223,233));		  
	    	break;

	    case 0x020C:
	    	string = string.concat(data.substring(233,265));		  
	    	break;

	    case 0x020D:
	    	string = string.concat(data.substring(265,267));		  
	    	break;

	    case 0x020E:
	    	string = string.concat(data.substring(267,270));		  
	    	break;

	    case 0x020F:
	    	string = string.concat(data.substring(270,286));		  
	    	break;

	    case 0x0210:
	    	string = string.concat(data.substring(286,302));		  
	    	break;

	    case 0x0211:
	    	string = string.concat(data.substring(18,19));		  
	    	break;
	    
	    case 0x0212:
	    	string = string.concat(data.substring(113,125)).trim();		  
	    	break;
	    
	    case 0x0213:
	    	string = string.concat(data.substring(125,135)).trim();		  
	    	break;
	    
	    case 0x0214:
	    	byte[] bData = new byte[1];
	    	// Decodes only the byte at 302 from the raw array instead of slicing the decoded
	    	// string, so the result does not depend on how earlier bytes decoded.
	    	bData[0] = CardData[302];
	    	string = string.concat(new String(bData));		  
	    	break;
	    	
	    case 0x0215:
	    	string = string.concat(data.substring(303,308));		  
	    	break;
	    	
	    // Event log records, 70 bytes each, starting at offset 402
	    case 0xEE00:
	    case 0xEE01:
	    case 0xEE02:
	    case 0xEE03:
	    case 0xEE04:
	    case 0xEE05:
	    case 0xEE06:
	    case 0xEE07:
	    case 0xEE08:
	    case 0xEE09:
	    case 0xEE0A:
	    case 0xEE0B:
	    case 0xEE0C:
	    case 0xEE0D:
	    case 0xEE0E:
	    case 0xEE0F:
	    case 0xEE10:
	    case 0xEE11:
	    case 0xEE12:
	    case 0xEE13:
	    case 0xEE14:
	    case 0xEE15:
	    case 0xEE16:
	    case 0xEE17:
	    case 0xEE18:
	    case 0xEE19:
	    case 0xEE1A:
	    case 0xEE1B:
	    case 0xEE1C:
	    case 0xEE1D:
	    	
	    	int EventLogRecordLength = 70;
	    	
	    	// Example: 0xEE03 gives 3*70 = 210, so the record spans 612 to 682. The last code,
	    	// 0xEE1D (29), spans 2432 to 2502, still inside the 4000-byte buffer.
	    	int temp1 = (Field-0xEE00)*EventLogRecordLength;
	    	int temp2 = 402;
	    	string = string.concat(data.substring(temp2 + temp1, temp2 + temp1 + EventLogRecordLength ));		  
	    	break;

		default:
		   string = "Test";
		   break;  	    	    
		}	    
	    
  		return string;

	}

	
	/**
	 * Handles only code 0x0100, returning the first size characters; a negative size, or one
	 * beyond the decoded length, throws StringIndexOutOfBoundsException. Every other code returns
	 * "Test".
	 */
	public String  CardBalanceFieldDescription(int Field, int size)
	{
		
		String data = new String(CardData);

		String string = new String();
		
		switch(Field)
		{

	    case 0x0100:
	    	string = string.concat(data.substring(0,size));		  
	    	break;
	    
		    
    	default:
		   string = "Test";
		   break;  	    	    
		}	    
	    
  		return string;

	}	
	
	/**
	 * Splits on the delimiter set, keeping the delimiters as tokens, and rebuilds the string with
	 * each token equal to find swapped for replacement. Matching is by whole token: with
	 * replacement "", find ":" turns "12:30" into "1230", but find "2" leaves it unchanged.
	 */
	static String replaceChar(String original,
	        String find,
	        String replacement) {
	    String result = "";
	    String delimeters = ":+-*/(),. ";
	    
	    StringTokenizer st = new StringTokenizer(original,delimeters,true);
	    
	    while (st.hasMoreTokens()) {
	        String w = st.nextToken();
	        if (w.equals(find)) {
	            result += replacement ;
	        } else {
	            result += w ;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Does the same whole-token replacement as replaceChar, plus padding when ind is positive.
	 * Tokens 1, 3 and 5 are padded as day, month and year, so with find "/", replacement "" and
	 * ind 1, "1/2/24" becomes "01" + "02" + "2024" = "01022024". Only tokens that are not replaced
	 * get padded, and any year shorter than four characters gets "20" prepended, even a single
	 * digit.
	 */
	static String replaceAllWords(String original,
	        String find,
	        String replacement,
	        int ind) {
	    String result = "";
	    int count = 0;
	    String delimeters = ":+-*/(),. ";
	    
	    StringTokenizer st = new StringTokenizer(original,delimeters,true);
	    if ( DEBUG_FLG ) System.out.println("original:" + original); 
	    
	    while (st.hasMoreTokens()) {
	    	// Counting before the match test gives delimiter tokens positions too, so the day,
	    	// month and year slots assume exactly one separator between fields.
	    	count++;
	        String w = st.nextToken();
	        if (w.equals(find)) {
	            result += replacement ;
	        } else {
	        	
	        	//Check if need to make up the value...
	        	if ( ind > 0 )
	        	{
	        		switch(count)
	        		{
	        		case 1: //Day
	        			if ( w.length() < 2)
	        				w = "0" + w;
	        			break;
	        		case 3: //Month
	        			if ( w.length() < 2)
	        				w = "0" + w;
	        			break;
	        		case 5: //Year
	        			if ( w.length() < 4)
	        				w = "20" + w;
	        			break;	        			
	        		default:
	        			break;
	        		}
	        	}
	        	
	            result += w ;
	        }
	    }
	    
	    return result;
	}
	
    /**
     * The date part comes first, then the time part, e.g. "YYYYMMDD" followed by "140709" and "42"
     * for 14:07:09 with 42 ms.
     */
    public static  String GetTransactionReferenceFormat()    
    {
    	String txnTime;
    	String txnDate;
    	String txnReferenceFormat;
    	
    	txnTime = GetTransactionRefTimeFormat();
    	txnDate = GetTransactionRefDateFormat();
        
    	txnReferenceFormat = txnDate.trim() + txnTime.trim() ;
    	return txnReferenceFormat;
    }	

    /**
     * Formats the time as HH:MM:SS with %tT and strips the colons. It then appends the millisecond
     * count unpadded, so 14:07:09 with 42 ms gives "14070942", and the result is 7 to 9 characters
     * long.
     */
    public static  String GetTransactionRefTimeFormat()    
    {

      java.util.Formatter fmt = new java.util.Formatter();

      Calendar cal = Calendar.getInstance();
		 
	  int milliSecond = cal.get(Calendar.MILLISECOND); 

      String txnRefMilliTime = Integer.toString(milliSecond);
      
      if ( DEBUG_FLG ) System.out.println("GetTransactionTimeFormat():" + txnRefMilliTime); 
        
      fmt.format("%tT",cal);
      String txnRefTime=fmt.toString();
    	
      // An ind of 0 turns off padding, so only the colon tokens change.
      String rtnTxnRefernceTimeFormat = replaceAllWords(txnRefTime,":","",0);

      if ( DEBUG_FLG ) System.out.println("GetTransactionTimeFormat():" + txnRefTime); 

      
      return rtnTxnRefernceTimeFormat + txnRefMilliTime;

    }
    
    /**
     * Returns year, month and day with no separators. The month is converted from Calendar's
     * zero-based value, and month and day are zero-padded to two digits, so day 5 of the third
     * month gives "03" and "05". YY holds the full year number.
     */
    public static String GetTransactionRefDateFormat()
    {

        Calendar cal = Calendar.getInstance();

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int dow = cal.get(Calendar.DAY_OF_WEEK);
        int dom = cal.get(Calendar.DAY_OF_MONTH);
        int doy = cal.get(Calendar.DAY_OF_YEAR);
        
        if ( DEBUG_FLG )
        {
        	System.out.println("Current Date: " + cal.getTime());
        	System.out.println("Day: " + day);
        System.out.println("Month: " + month);
        System.out.println("Year: " + year);
        System.out.println("" + dow);
        System.out.println("Day of Month: " + dom);
        System.out.println("Day of Year: " + doy);

        }

        String DD, MM, YY;
        
        if ( day < 10)
        {
        	DD = "0" + Integer.toString(day);
        }
        else
        {
        	DD = Integer.toString(day);
        }
        
        if ( month < 10)
        {
        	MM = "0" + Integer.toString(month);
        }
        else
        {
        	MM = Integer.toString(month);
        }
        
        YY = Integer.toString(year);
        
        
        return YY + MM + DD;

    }	
       
    // if index = 0 --> will use char search...
    // if index > 0 --> will use offset search...
    public boolean CheckPayableAmountFormat( String strAmount, String searchChar, int index )
    {
    	// Returns true when the amount is badly formed. With index 0 that means searchChar is
    	// absent; with a positive index it means searchChar is found at or after that offset. For
    	// example, "12.5" with "." and index 0 gives false.
    	boolean flgPayableAmountWrongFormat = false;
		
    	int strIndex1;
    	
		if ( index == 0)
		{
			strIndex1 = strAmount.indexOf(searchChar);
			
			if (strIndex1 < 0 )
			{
				flgPayableAmountWrongFormat = true;
			}
		}
		else // search from the offset...
		{
			strIndex1 = strAmount.indexOf(searchChar,index);
			
			if (strIndex1 > 0 )
			{
				flgPayableAmountWrongFormat = true;
			}
		}
		
    	
    	return flgPayableAmountWrongFormat;
    }

    
    /**
     * Parses an amount in whole currency units and rounds it to cents, so "12.34" gives 1234. A
     * result of 50000 or more is replaced by the fixed value 55555. Unparseable text yields 0,
     * while null throws NullPointerException, which is not caught.
     */
    public int ConvertPayableAmount( String strAmount )
    {
    	double total;
    	float ftotal;
    	
		int payAmount;
		
			
		try {
			total = Double.parseDouble(strAmount);
			ftotal = Float.parseFloat(strAmount);
			
			payAmount = (int)(Math.round(total * 100.0));
			
			if ( DEBUG_FLG ) 
			{
			System.out.println("card: total payable(cents):" + payAmount); 
			System.out.println("card: ftotal(cents):" + Math.round(ftotal * 100.0F)); 
			}
			
			if ( payAmount >= 50000 )
			{
				payAmount = 55555;
			}
			
			String str1 = String.valueOf(payAmount);
			
		} catch (NumberFormatException e) {
			payAmount = 0;
		}
		
		return payAmount;
    }

    
    /**
     * Any string containing "$" yields 0. Other non-empty input is parsed and rounded to cents
     * unless its decimal point sits after index 2. The same 55555 substitution at 50000 or more
     * applies at the end.
     */
    public int ConvertPayableAmount( String strAmount, String searchChar)
    {
    	String strPayAmount;
    	
    	double total;
    	
		int payAmount = 0;
		
		
		if ( strAmount.indexOf("$")  < 0) //no dollar sign
		{
			
			if ( strAmount.length() >= 1 )
			{
				
			    int strIndex1 = strAmount.indexOf(".");
			   System.out.println("card: index1 :" + strIndex1); 
			    
			    // A point at index 3 or later, as in "123.4", yields 0. No point at all gives -1,
			    // so the text is parsed as whole units: "600" becomes 60000 and then 55555.
			    if ( strIndex1 > 2)
			    {
			    	payAmount = 0;			    	
			    }
				else
				{
					
					 strPayAmount = strAmount;
				     // A leading point gets a trailing "0", so ".5" becomes ".50", which parses to
				     // 0.5 and gives 50.
				     if ( strIndex1 == 0 ) 
					 {
					  	 strPayAmount = strPayAmount  + "0";
					 }
					 
				     // Unlike the empty-string branch, a NumberFormatException here, as for "1a",
				     // is not caught and reaches the caller.
				     total = Double.parseDouble(strPayAmount);
						
					 payAmount = (int)(Math.round(total * 100.0));
				}
				         
			}
			else
			{
				// Reached only for the empty string, whose parse fails and yields 0.
				try {
					total = Double.parseDouble(strAmount);					
					payAmount = (int)(Math.round(total * 100.0));
				} catch (NumberFormatException e) {
					payAmount = 0;
				}
			}
		}
		else 
		{
			payAmount = 0;
		}

		
	    String str1 = String.valueOf(payAmount);
	   
		if ( payAmount >= 50000 )
		{
			payAmount = 55555;
		}
		
		return payAmount;
    }
    
    
    // Checks the CAN prefix against the issuer range
    public boolean CheckCardValidity(String CanID)
    {
    	// Accepts only the exact prefixes "1000" and "1010", so "1005" is rejected. A CanID
    	// shorter than four characters throws StringIndexOutOfBoundsException. The prefix is
    	// printed to standard output with no newline.
    	boolean validity = false;
    	
    	String []issuerRange = {"1000", "1010"};

 		String checkCAN = CanID;
		String strCAN = checkCAN.substring(0, 4);
 		
 		System.out.print(strCAN);
 		
 		if (strCAN.equalsIgnoreCase(issuerRange[0]) || strCAN.equalsIgnoreCase(issuerRange[1]))
 		{
 			validity = true;
 		}
  		
    	return validity;
    }
 
}
