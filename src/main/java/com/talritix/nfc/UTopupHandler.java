/*
 * Runs a top-up against a card in two calls. checkOutstandingAmount opens the connection,
 * exchanges a challenge, does a secure purse read and fetches card details to set the balance,
 * card number and amount. credit then applies that amount to the purse. Both methods query
 * creditUCase with the same purse record. When the first response byte is 1, the amount and a
 * ready-made credit command come from that response; otherwise the amount comes from
 * getOutstandingAmt and the command from conn.credit. credit reads purseRecordData, which only
 * checkOutstandingAmount sets, so the check must run first on the same handler.
 */
package com.talritix.nfc;

import android.util.Log;

import com.talritix.nfc.authserver.Packet;

public class UTopupHandler extends TopupHandler {
	public static final String LOG_TAG="UTOPUP";

	/**
	 * Raw secure-read response from checkOutstandingAmount. credit passes it to creditUCase again,
	 * so it stays null until that method has run.
	 */
	private byte purseRecordData[];
	
	public UTopupHandler(EzlNFCManager nfcm)
	{
		super(nfcm);
	}


	/**
	 * Fills nfcm.card, cardNo, can and bal, and calls setAmt with the amount to credit, in cents.
	 * Any NFCMException is rethrown as is. Any other exception, such as a failed parseDouble or
	 * substring, becomes code 13.
	 */
	@Override
	protected void checkOutstandingAmount() throws NFCMException
	{
		try {
		   setProgress(10);
		   nfcm.conn.open(nfcm.conn.DEV_ADDRESS);
		   setProgress(15);

           byte cardChallenge[];
	       if(nfcm.isDebug)Log.d(LOG_TAG, "=============APDU Status============");
	       nfcm.conn.APDUStatus();
	       if(nfcm.isDebug)Log.d(LOG_TAG, "=============Get Challenge============");
	       byte getChallengeRsp[] = nfcm.conn.getChallenge();
	       if(nfcm.isDebug)Log.d(LOG_TAG, "getChallengeRsp="+bytesToHex(getChallengeRsp, getChallengeRsp.length));
	       
	       new Packet(getChallengeRsp, 0);
	       cardChallenge = nfcm.se.getChallenge();
	       if(cardChallenge == null)
	       {
	    	   throw new NFCMException(NFCMException.desc[25], null, 25);
	       }
	       
	       if(nfcm.isDebug)Log.d(LOG_TAG, "cardChallenge="+bytesToHex(cardChallenge, cardChallenge.length));
	       setProgress(30);
	       if(nfcm.isDebug)Log.d(LOG_TAG, "=============Secure Read============");
           // The card challenge goes out through the connection, which returns a framed packet.
           // Only its payload is passed to nfcm.se.secureReadPurse.
           byte secureReadCmd[] = nfcm.conn.getSecureReadPurseCmd(cardChallenge);
           Packet srCmdPacket = new Packet(secureReadCmd, 0);
           secureReadCmd = srCmdPacket.getPayloadData();
           byte secureReadRsp[] = nfcm.se.secureReadPurse(secureReadCmd);
           // Stored before the null check. A null read still throws below, so credit never sees it
           // after a completed check.
           purseRecordData = secureReadRsp;
           if(secureReadRsp == null)
           {
               throw new NFCMException(NFCMException.desc[25], null, 25);
           }           
        
           setProgress(35);
           if(nfcm.isDebug)Log.d(LOG_TAG, "=============Purse Data============");
           byte purseDataRsp[] = nfcm.conn.sendPurseData(secureReadRsp);
           if(purseDataRsp == null)
           {
               throw new NFCMException(NFCMException.desc[25], null, 25);
           }
           
           setProgress(40);
           if(nfcm.isDebug) Log.d(LOG_TAG, "=============Card Details============");
           byte cardDetailsRsp[] = nfcm.conn.getCardDetails();
           if(cardDetailsRsp == null)
           {
               throw new NFCMException(NFCMException.desc[25], null, 25);
           }
           
           // Buffer for the card details: first the 4-byte length prefix, then the card data,
           // which overwrites it from index 0.
           byte rspData[] = new byte [4000];
           int i;
           int start= 52;
           int count= 4;
           // 4-byte length prefix at offset 52, card data follows it
           if(cardDetailsRsp.length < start + count)
           {
               throw new NFCMException(NFCMException.desc[25], null, 25);
           }
           for(i=0; i < count; i++) rspData[i] = cardDetailsRsp[start++];

           long dataLen = StreamToData(0, count, rspData);
           // After the prefix, start is 56, so the declared length must fit both the 4000-byte
           // buffer and the bytes left in the response. Otherwise the copy loop would run past
           // either array.
           if(dataLen < 0 || dataLen > rspData.length || dataLen > cardDetailsRsp.length - start)
           {
               throw new NFCMException(NFCMException.desc[25], null, 25);
           }
           int len = (int) dataLen;

           for(i=0; i < len; i++)
           {
        	   rspData[i] = cardDetailsRsp[start++];
           }

           nfcm.card = new Card(rspData, cardDetailsRsp.length);
           // The field numbers are passed as they are. The values are then used as balance, card
           // number, purse status and a check field.
           String strBal = nfcm.card.CardFieldDescription(258);
           cardNo = nfcm.card.CardFieldDescription(260);
           String purseStatusStr = nfcm.card.CardFieldDescription(257);
           nfcm.card.CardFieldDescription(529);
           String crc= nfcm.card.CardFieldDescription(532);
           
           if(nfcm.isDebug)Log.d(LOG_TAG, "purse status: "+purseStatusStr);
	       // Status checks trim and ignore case. Blacklisted maps to code 6 and Disabled to code
	       // 7, and both stop the top-up before any U-case query.
	       if(purseStatusStr.trim().equalsIgnoreCase("Blacklisted"))	       
	       {
	    	   throw new NFCMException(NFCMException.desc[6], null, 6);
	       }
	       if(purseStatusStr.trim().equalsIgnoreCase("Disabled"))
	       {
	    	   throw new NFCMException(NFCMException.desc[7], null, 7);
	       }

	       
           if(nfcm.isDebug)Log.d(LOG_TAG, "CRC: "+crc);
           if(crc.trim().equalsIgnoreCase("2"))
           {
	           throw new NFCMException(NFCMException.desc[28], null, 28);
           }
           
           // Removes the currency sign before parsing. For example "$0.29" becomes "0.29". Times
           // 100 that gives 28.999999999999996, and rounding yields 29 where a plain cast would
           // give 28.
           strBal = strBal.replace('$', ' ');
           strBal = strBal.trim();
           Log.i("TOPUP", "Balance is: "+strBal);
           double dbBal = Double.parseDouble(strBal);
           int intBal = (int) Math.round(dbBal * 100);
           bal = intBal;
           can = hexStringToByteArray(cardNo);

           //U-Case workflow
           setProgress(50);
           if(nfcm.isDebug)Log.d(LOG_TAG, "=============check U case  ============");
	       // The U-case query uses the secure-read response, not the card details. Its payload
	       // must be exactly 47 bytes: a flag byte, 3 amount bytes and the 43-byte credit command
	       // that credit later sends to nfcm.se.
	       byte ucaseData[] = nfcm.conn.creditUCase(secureReadRsp);
	       if(ucaseData == null)
	       {
	    	   throw new NFCMException(NFCMException.desc[25], null, 25);
	       }
	       
	       ucaseData = new Packet(ucaseData, 0).getPayloadData();
	       if(ucaseData.length != 47)
	       {
	    	   throw new NFCMException(NFCMException.desc[25], null, 25);
	       }

	       if(ucaseData[0] == 1)
	       {
	    	   //U case, get amount from data
	    	   if(nfcm.isDebug)Log.d(LOG_TAG, " U case  found");
	    	   byte amtArray[] = new byte[3];
	    	   // Bytes 1 to 3 are copied in reverse, so ucaseData[3] lands first for StreamToData.
	    	   // credit builds its array the same way, so both methods get the same amount.
	    	   amtArray[0] = ucaseData[3];
	    	   amtArray[1] = ucaseData[2];
	    	   amtArray[2] = ucaseData[1];
		       int amt = (int) StreamToData(0, 3, amtArray);
	    	   setAmt(amt);
	       }
	       else if(ucaseData[0] == 2)
	       {
	    	   //U case cust hit max amount	    	   
	    	   if(nfcm.isDebug)Log.d(LOG_TAG, " U case  found, and max amount hit");
	    	   // Flag 2 uses the same code 8 as the outstanding-amount inquiry status
	    	   // "0000000001".
	    	   throw new NFCMException(NFCMException.desc[8], null, 8);
	       }
	       else
	       {
	    	 //=============Outstanding amt============
	           if(nfcm.isDebug)Log.d(LOG_TAG, "=============Outstanding amt============");
	           // Only reached when the flag is neither 1 nor 2. The query uses the card number
	           // bytes from cardNo.
	           byte outStndAmtRsp[] = nfcm.conn.getOutstandingAmt(can);
	           if(outStndAmtRsp == null)
	           {
	               throw new NFCMException(NFCMException.desc[25], null, 25);
	           }

		       outStndAmtRsp = new Packet(outStndAmtRsp, 0).getPayloadData();
	           String outstndAmtRspStr = new String(outStndAmtRsp);
	           Log.i("TOPUP", "outstanding amt rsp: "+outstndAmtRspStr);
	           // The payload is read as text: characters 20 to 29 hold a ten-digit inquiry status
	           // and the amount starts at character 30. With fewer than 35 characters the layout
	           // can't hold both, so the response is rejected.
	           if(outstndAmtRspStr.length() < 35)	           
	           {
	               throw new NFCMException(NFCMException.desc[25], null, 25);
	           }


	           String inquiryStatusRsp = outstndAmtRspStr.substring(20, 30);
	           Log.i("TOPUP",  "inquiry Status rsp: "+inquiryStatusRsp);
	           if(inquiryStatusRsp.equalsIgnoreCase("0000000001"))
	           {
	               throw new NFCMException(NFCMException.desc[8], null, 8);
	           }

	           if(inquiryStatusRsp.equalsIgnoreCase("0000000002"))
	           {
	               throw new NFCMException(NFCMException.desc[11], null, 11);
	           }

	           // For example, a tail of "$12.50 " becomes "12.50", which is 1250 cents.
	           String outstndAmtStr = outstndAmtRspStr.substring(30);
	           outstndAmtStr = outstndAmtStr.replace('$', ' ');
	           outstndAmtStr = outstndAmtStr.trim();
	           Log.i("TOPUP", "Oustanding amount is: "+outstndAmtStr);
	           int finalAmt2Credit = (int) Math.round(Double.parseDouble(outstndAmtStr) * 100);
	    	   setAmt(finalAmt2Credit);
	       }
		}
		catch(NFCMException e)
		{
			// The stack trace prints only in debug mode, and the original exception is rethrown so
			// its code reaches the caller.
			if(nfcm.isDebug)e.printStackTrace();		
			throw e;			
		}
		catch(Exception e)
		{
			if(nfcm.isDebug)e.printStackTrace();		
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}
	}

	/**
	 * Asks about the U case again using the stored purse record. The answer decides whether the
	 * credit command comes from that response or from conn.credit(Amt). Either way, a status other
	 * than 0x90 0x00 from nfcm.se.credit ends in code 43.
	 */
	@Override
	protected void credit(int Amt) throws NFCMException
	{
		try
		{
			   setProgress(90);
	           int i;
	           // index starts after the flag byte. Three amount bytes then take it to 4, and the
	           // 43 command bytes cover indices 4 to 46, which uses up the 47-byte payload
	           // exactly.
	           int index = 1;
	           if(nfcm.isDebug)Log.d(LOG_TAG, "=============check U case  ============");
		       byte ucaseData[] = nfcm.conn.creditUCase(purseRecordData);
		       if(ucaseData == null)
		       {
		    	   throw new NFCMException(NFCMException.desc[25], null, 25);
		       }
		       
		       ucaseData = new Packet(ucaseData, 0).getPayloadData();
		       if(ucaseData.length != 47)
		       {
		    	   throw new NFCMException(NFCMException.desc[25], null, 25);
		       }
		       
		       int credit = 0;
		       if(ucaseData[0] == 1)
		       {
		    	   //U case, amount in bytes 1..3, credit command follows
		    	   if(nfcm.isDebug)Log.d(LOG_TAG, "U case  found");
		    	   byte amtArray[] = new byte[3];
		    	   amtArray[2] = ucaseData[index++];
		    	   amtArray[1] = ucaseData[index++];
		    	   amtArray[0] = ucaseData[index++];
		    	   credit = (int) StreamToData(0, 3, amtArray);
		    	   if(nfcm.isDebug)Log.d(LOG_TAG, "U credit amount is: "+credit);
		    	   
		    	   byte creditUData[] = new byte[43];
		    	   for(i=0; i < 43; i++)
		    	   {
		    		   creditUData[i] = ucaseData[index++];
		    	   }
		    	   if(nfcm.isDebug)Log.d(LOG_TAG, "U credit command is: "+bytesToHex(creditUData, creditUData.length));

		    	   creditUData = nfcm.se.credit(creditUData);
		           setProgress(95);
		           // At least two bytes are needed to read the trailing status word checked below.
		           if(creditUData == null || creditUData.length < 2)
		           {
		               throw new NFCMException(NFCMException.desc[43], null, 43);
		           }

		           //create receipt
		           boolean isReceiptSuccess = false;
		           // On status 0x90 0x00 the first 24 response bytes become the receipt. Otherwise
		           // all 24 bytes stay zero and creditUReceipt is told the credit failed. A
		           // successful response shorter than 24 bytes would overrun this copy and end as
		           // code 13.
		           byte creditReipt[] = new byte [24]; 
		           if(creditUData[creditUData.length-2] == (byte)0x90 && creditUData[creditUData.length-1] == 0)
		           {
		               isReceiptSuccess = true;
		               for(i=0; i < creditReipt.length; i++) creditReipt[i] = creditUData[i];
		           }
		           
		           if(nfcm.isDebug)Log.d(LOG_TAG, "U credit receipt is "+bytesToHex(creditReipt, creditReipt.length));
	               // The receipt goes out on success and on failure alike, so the other side
	               // learns the outcome. The reply payload is only logged.
	               byte receiptRsp[] = nfcm.conn.creditUReceipt(isReceiptSuccess, creditReipt);
	               Packet creditReceiptRspPack = new Packet(receiptRsp, 0);
	               creditReceiptRspPack.getPayloadLen();
	               byte creditReceiptRspData[] = creditReceiptRspPack.getPayloadData();
	               if(nfcm.isDebug)Log.d(LOG_TAG, "Post transaction data is: "+new String(creditReceiptRspData));		    	   
		       }
		       else if(ucaseData[0] == 2)
		       {
		    	   //U case cust hit max amount	    	   
		    	   if(nfcm.isDebug)Log.d(LOG_TAG, " U case  found, and max amount hit");
		    	   throw new NFCMException(NFCMException.desc[8], null, 8);
		       }
		       else
		       {
		       
			   //credit
	           byte pendCreditData[];
	           if(nfcm.isDebug)Log.d(LOG_TAG, "=============credit cmd============");
	           byte creditCmd[] = nfcm.conn.credit(Amt);
	           if(creditCmd == null)
	           {
	               throw new NFCMException(NFCMException.desc[25], null, 25);
	           }
	           
	           // Only the packet payload is copied and sent to nfcm.se.credit. A null response
	           // from that call would fail on the length check below and surface as code 13.
	           creditCmd = new Packet(creditCmd, 0).getPayloadData();
	           pendCreditData = new byte[creditCmd.length];
	           for(i=0; i < creditCmd.length; i++)
	           {
	               pendCreditData[i] = creditCmd[i];
	           }
	           pendCreditData = nfcm.se.credit(pendCreditData);
	           setProgress(95);
	           // 0x90 0x00 is the ISO 7816 success status word. Only then is the whole response
	           // forwarded to creditReceipt.
	           if(pendCreditData[pendCreditData.length-2] == (byte)0x90 && pendCreditData[pendCreditData.length-1] == 0)
	           {
	               //credit receipt
	               if(nfcm.isDebug)Log.d(LOG_TAG, "=============credit receipt============");
	               byte creditRspBuf[] = nfcm.conn.creditReceipt(pendCreditData);
	               Packet creditRspPacket = new Packet(creditRspBuf, 0);
	               creditRspPacket.getPayloadLen();
	               byte creditRspData[] = creditRspPacket.getPayloadData();
	               if(nfcm.isDebug)Log.d(LOG_TAG, "Post transaction data is: "+new String (creditRspData));
	           }
	           else
	           {
	               throw new NFCMException(NFCMException.desc[43], null, 43);
	           }
		       }
		}
		catch(NFCMException e)
		{
			// Unlike checkOutstandingAmount, this method prints stack traces whether or not debug
			// mode is on.
			e.printStackTrace();
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}

	}
}
