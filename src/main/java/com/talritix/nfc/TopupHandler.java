/*
 * Runs a card top-up for a purse on the secure element. It reads the purse and asks the host for
 * any outstanding amount, optionally pays through a payment gateway, polls the host until an
 * outstanding amount appears, and then has the host build a credit command that the secure element
 * executes. The top-up steps are each wrapped in a Callable inner task and run through
 * LongTaskProcessor, and a true return from LongTask is turned into an NFCMException. The steps
 * share instance state: checkOutstandingAmount sets bal, cardNo, can and amt, which topup's
 * checks, the payment info, the polling task and the credit task then read, so the check must run
 * first. topup, makeOutstanding and the no-argument getOutstanding open the card before their
 * tasks and close the card and host connection in finally blocks.
 */
package com.talritix.nfc;

import android.util.Base64;
import android.util.Log;

import com.talritix.nfc.authserver.Packet;
import com.talritix.nfc.payment.GenericPayment;
import com.talritix.nfc.se.Des3;

import java.util.concurrent.Callable;

/**
 * Relies on inherited helpers such as SetLoginStatus, bytesToHex, StreamToData,
 * hexStringToByteArray and getHexString. The NFCManagerHandler overrides report a fixed operation
 * code and the current progress.
 */
public class TopupHandler extends Formatter implements NFCManagerHandler {
	
    /**
     * The constructor starts these status fields at process 0, status 2 and action -1, and
     * ActionSet also resets ActionStatus to -1.
     */
    protected int     ProcessStatus; 
    protected int     Action;       
    private int       Status;      
    protected int     ActionStatus;
    /**
     * Card number text read from the purse by checkOutstandingAmount. getCanStr hands it to the
     * payment info, and it is hex-decoded into can.
     */
    String            cardNo;
    /**
     * Holds the last percentage passed to setProgress. The check moves it through 10, 15, 30, 35,
     * 40 and 50, topup sets 75 before payment, and credit sets 90 and 95.
     */
    public int progress;   
    private int TransactionType;
	
    /**
     * Shared manager that gives access to the secure element (se), the host connection (conn), the
     * debug flag and the OTP page callback. The inner tasks keep their own reference to the same
     * object.
     */
    EzlNFCManager  nfcm;
    /**
     * Seeds the status fields and allocates the fixed-size buffers. SystemCode starts as two 0xFF
     * bytes, and the merchant byte arrays are 16 bytes each.
     */
    public  TopupHandler(EzlNFCManager nfc)
    {
    	nfcm = nfc;
        ProcessStatusSet(0);
        StatusSet(2);
        ActionSet( -1); 
        SetLoginStatus(9);
        card = new Card[2][2];
        SystemCode = new byte[2];
        CardID     = new byte[16];
        IDm        = new byte[8];
        PMm        = new byte[8];
        CAN        = new byte[8];
        CSN        = new byte[8];
        ReadLogs   = new byte[30][16];
        RandomNumber = new byte[8];
        PurseData    = new byte[100];
        SystemCode[0] = (byte) 0xFF;
        SystemCode[1] = (byte) 0xFF;
		merchantIDByte = new byte[16];
		merchantPwdByte = new byte[16];
		merchantNewPwdByte = new byte[16];
		categoryByte = 0x00;
    }
 
    /**
     * Setting a new action resets ActionStatus to -1, so the status of a previous action does not
     * carry over to the new one.
     */
    protected void ActionSet(int Data)
    {
        ActionStatusSet( -1);
        Action = Data;
    }
    protected int ActionGet()
    {
        return Action;
    }
    protected void ActionStatusSet(int Data)
    {
        ActionStatus = Data;
    }
    protected int ActionStatusGet()
    {
        return ActionStatus;
    }
    protected void ProcessStatusSet(int Data)
    {
        ProcessStatus = Data;
    }
    protected int ProcessStatusGet()
    {
        return ProcessStatus;
    }
    protected void StatusSet(int Data)
    {
        Status = Data;
    }
    protected int StatusGet()
    {
        return Status;
    }
    
    private String getCanStr()
    {
    	return cardNo;
    }
    
    /**
     * Returns the 16-byte buffer until checkOutstandingAmount replaces it with the decoded card
     * number.
     */
    private byte[] getCan()
    {
    	return can;
    }
        
    
    /**
     * Replaced by the hex-decoded card number in checkOutstandingAmount. PollingMTSTask receives
     * this reference when it is built, so the check has to run first.
     */
    byte[] can = new byte[16];    
    byte[] SystemCode;
    byte[] CardID;
    byte[] IDm;
    byte[] PMm;
    byte[] CAN;
    byte[] CSN;
    byte[][] ReadLogs;
    byte[] RandomNumber;
    byte[] PurseData;
    public          Card[][] card;
    public byte[] merchantIDByte;
    public byte[] merchantPwdByte;
    public byte[] merchantNewPwdByte;
    public byte   categoryByte;
    public byte   IssuerCrdtKeyVersionByte;
    public String merchantID;
    public String merchantPwd;
    public String merchantNewPwd;
    public int    category;
    public String txnRefenceNo;
    public String strReference;
    public byte[] txnRefenceNoByte;
    public String strTxnAmount;
    public byte[] txnAmountByte;
    /**
     * Purse balance in hundredths, taken from the card's balance field; for example "$12.34"
     * becomes 1234. topup adds the requested amount to it before the 50000 limit check.
     */
    public int bal;
    public byte[] oldBalByte;
    public String oldBal;
    public String merchantHostIp;
    public byte[] merchantHostIpByte;

    public static final String LOG_TAG = "TOPUP";       

	/**
	 * Outstanding amount in hundredths reported by the host. It is written by
	 * checkOutstandingAmount through setAmt and by pollingMTS directly. It is read by topup's
	 * checks, topup's return value and CreditTask.
	 */
	private int   amt;

	/**
	 * Runs the full flow: check the purse and outstanding amount, apply the update or new-top-up
	 * rules, pay and poll for a new top-up, then credit amt to the purse and return it. With
	 * isUpdate true the payment step is skipped and pInfo is never read, so an amount already
	 * outstanding is credited directly.
	 */
	public int topup(PaymentInfo pInfo, boolean isUpdate) throws NFCMException {
    	try {    		
			if(nfcm.isDebug) Log.d(LOG_TAG, "uicc is opened");
    		nfcm.se.cardOpen();
    		
    		
    		LongTaskProcessor ltp = new LongTaskProcessor();
    		// step 1: get outstanding amount
			StringBuilder otaResult = new StringBuilder();
			CheckOutstandingTask outstandingTask = new CheckOutstandingTask(nfcm);
			// A true return from LongTask is reported as error 5. On success the check has set
			// bal, cardNo, can and amt for the steps below.
			if(ltp.LongTask(outstandingTask, 30*1000, otaResult)) {
				throw new NFCMException(NFCMException.desc[5], null, 5);
			}
			if(nfcm.isDebug) Log.d(LOG_TAG, "topup task no.1 is okay");

				
				
			// step 2: top-up condition check;
			if(isUpdate) {// this is update operation
				// An update needs an amount already outstanding. amt was just set by the check, so
				// 0 means there is nothing to credit, which gives error 10.
				if(amt == 0) {
					if(nfcm.isDebug) Log.d(LOG_TAG, "No outstanding amount in update operation");
					throw new NFCMException(NFCMException.desc[10], null, 10);
				}
			}
			else {// this is for new topup operation
				if(nfcm.isDebug) Log.d(LOG_TAG, "topup amt is " + pInfo.pAmount + " balance is " + bal);
				// The requested amount is parsed as an integer and added to bal. For example, bal
				// 45000 with pAmount "6000" gives 51000, which is over 50000, so error 8 is
				// thrown. A non-numeric pAmount throws NumberFormatException, which the generic
				// catch turns into error 13.
				if(bal + Integer.parseInt(pInfo.pAmount) > 50000) {
					throw new NFCMException(NFCMException.desc[8], null, 8);
				}
				
				// A new top-up is refused while the host still reports an outstanding amount
				// (error 9). So amt is 0 when the payment step starts, and polling below is what
				// fills it.
				if(amt > 0) {
					if(nfcm.isDebug) Log.d(LOG_TAG, "Got outstanding amount in topup operation");
					throw new NFCMException(NFCMException.desc[9], null, 9);
				}
			}				
				
			
			// step 3: payment flow, the result is an '&'-separated string
			if(!isUpdate) {
				setProgress(75);
				// cardNo was filled in by the check above, so the payment carries this card's
				// number.
				pInfo.setCAN(this.getCanStr());

				PaymentTask pTask = new PaymentTask(pInfo, nfcm);
				StringBuilder result = new StringBuilder();
				if(ltp.LongTask(pTask, 25*1000, result)) {	
					throw new NFCMException(NFCMException.desc[15], null, 15);
				}
				if(nfcm.isDebug) Log.d("TOPUP_PAYMENT", "payment result is: " + result.toString());
				// Field 1 chooses the branch: "RDR" means a 3DS payment that carries OTP page
				// fields 2 to 4 and an optional field 5. A result with fewer than two fields
				// throws ArrayIndexOutOfBoundsException, which ends as error 13.
				String[] resultArr = result.toString().split("&");
			
				if(resultArr[1].equalsIgnoreCase("RDR")) {// this is 3DS payment	
					if(nfcm.isDebug) Log.i("TOPUP_PAYMENT", "it is 3DS payment!");
					// Only 5 or 6 fields are accepted. For example, "x&RDR&a&b&c" gives five
					// fields and an OTP page built with null as its fourth value.
					if(resultArr.length<5 || resultArr.length>6) {
						Log.e("TOPUP_PAYMENT", "payment gateway return format not correct!");
						throw new NFCMException(NFCMException.desc[3], null, 3);	
					}
					
					if(nfcm.isDebug) Log.i("TOPUP_PAYMENT", "result Arr Length is: "+ resultArr.length);
					OTPageInfo otpInfo = null;
					if(resultArr.length == 5) {
						otpInfo = new OTPageInfo(resultArr[2], resultArr[3], resultArr[4], null);
					}
					
					if(resultArr.length == 6) {
						otpInfo = new OTPageInfo(resultArr[2], resultArr[3], resultArr[4], resultArr[5]);
					}
					
					// The OTP page callback is called with the parsed fields before polling
					// starts.
					if(nfcm.otpPage.call(otpInfo) == new Integer(1)) {
						Log.e("TOPUP_PAYMENT", "payment gateway return format not correct!");
						throw new NFCMException(NFCMException.desc[3], null, 3);	
					}
						
					// Polls with the byte card number set by the check. On success, pollingMTS
					// leaves the newly outstanding amount in amt for the credit step.
					PollingMTSTask pollingTask = new PollingMTSTask(can, nfcm);
					StringBuilder pollingResult = new StringBuilder();
					if(ltp.LongTask(pollingTask, 30*1000, pollingResult)) {
						throw new NFCMException(NFCMException.desc[5], null, 5);
					}
					if(nfcm.isDebug) Log.d("TOPUP_PAYMENT", "polling MTS is done");
				}
				else { // it is non-3DS payment result format
					Log.i("TOPUP_PAYMENT", "it is a non-3DS payment!");
					PollingMTSTask pollingTask = new PollingMTSTask(can, nfcm);
					StringBuilder pollingResult = new StringBuilder();
					// The non-3DS branch allows twice the polling limit of the 3DS branch: 60*1000
					// against 30*1000.
					if(ltp.LongTask(pollingTask, 60*1000, pollingResult)) {
						throw new NFCMException(NFCMException.desc[5], null, 5);
					}
					if(nfcm.isDebug) Log.d("TOPUP_PAYMENT", "polling MTS is done");				
				}
			}

			// step 4: credit the purse
			CreditTask creditTask = new CreditTask(nfcm);
			StringBuilder creditResult = new StringBuilder();
			// CreditTask reads amt through getAmt. In a new top-up it credits the amount found by
			// polling; in an update it credits the amount found by the check.
			if(ltp.LongTask(creditTask, 30*1000, creditResult)) {
				throw new NFCMException(NFCMException.desc[5], null, 5);
			}

			
    	}
    	catch(NFCMException e) {
    		// NFCMExceptions keep their codes. Any other exception, such as a parse or index
    		// error, becomes error 13.
    		throw e;
    	}
    	catch(Exception e) {
    		if(nfcm.isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
    	}
    	finally {
    		// The card and host connection are closed whether the flow succeeds or fails. Each
    		// topup call therefore starts from its own cardOpen here and its own conn.open inside
    		// the check.
    		if(nfcm.se != null)
    			nfcm.se.cardClose();
    		if(nfcm.conn != null)
    			nfcm.conn.close();
    	}
    
    	if(nfcm.isDebug) Log.d(LOG_TAG, "topup task no.3 is done");
		// Reached only when no exception escaped, so the value returned is the amount that was
		// credited.
		return amt;		
		
    	
	}



	/**
	 * Follows topup's first three steps with the same checks and limits, but stops after polling
	 * and never runs the credit step. On return, amt holds the outstanding amount found by
	 * polling. Both polling branches here use the same 30*1000 limit.
	 */
	public void makeOutstanding (PaymentInfo pInfo, boolean isUpdate) throws NFCMException {
    	try {    		
			if(nfcm.isDebug) Log.d(LOG_TAG, "uicc is opened");
    		nfcm.se.cardOpen();
    		   		
    		LongTaskProcessor ltp = new LongTaskProcessor();
    		// step 1: get outstanding amount
			StringBuilder otaResult = new StringBuilder();
			CheckOutstandingTask outstandingTask = new CheckOutstandingTask(nfcm);
			if(ltp.LongTask(outstandingTask, 30*1000, otaResult)) {
				throw new NFCMException(NFCMException.desc[5], null, 5);
			}
			if(nfcm.isDebug) Log.d(LOG_TAG, "topup task no.1 is okay");

				
				
			// step 2: top-up condition check;
			if(isUpdate) {// this is update operation
				if(amt == 0) {
					if(nfcm.isDebug) Log.d(LOG_TAG, "No outstanding amount in update operation");
					throw new NFCMException(NFCMException.desc[10], null, 10);
				}
			}
			else {// this is for new topup operation
				if(nfcm.isDebug) Log.d(LOG_TAG, "topup amt is " + pInfo.pAmount + " balance is " + bal);
				if(bal + Integer.parseInt(pInfo.pAmount) > 50000) {
					throw new NFCMException(NFCMException.desc[8], null, 8);
				}
				
				if(amt > 0) {
					if(nfcm.isDebug) Log.d(LOG_TAG, "Got outstanding amount in topup operation");
					throw new NFCMException(NFCMException.desc[9], null, 9);
				}
			}				
				
			
			// step 3: payment flow, the result is an '&'-separated string
			if(!isUpdate) {
				setProgress(75);
				pInfo.setCAN(this.getCanStr());
				PaymentTask pTask = new PaymentTask(pInfo, nfcm);
				StringBuilder result = new StringBuilder();
				if(ltp.LongTask(pTask, 25*1000, result)) {	
					throw new NFCMException(NFCMException.desc[15], null, 15);
				}
				if(nfcm.isDebug) Log.d("TOPUP_PAYMENT", "payment result is: " + result.toString());
				String[] resultArr = result.toString().split("&");
			
				if(resultArr[1].equalsIgnoreCase("RDR")) {// this is 3DS payment	
					if(nfcm.isDebug) Log.i("TOPUP_PAYMENT", "it is 3DS payment!");
					if(resultArr.length<5 || resultArr.length>6) {
						Log.e("TOPUP_PAYMENT", "payment gateway return format not correct!");
						throw new NFCMException(NFCMException.desc[3], null, 3);	
					}
					
					if(nfcm.isDebug) Log.i("TOPUP_PAYMENT", "result Arr Length is: "+ resultArr.length);
					OTPageInfo otpInfo = null;
					if(resultArr.length == 5) {
						otpInfo = new OTPageInfo(resultArr[2], resultArr[3], resultArr[4], null);
					}
					
					if(resultArr.length == 6) {
						otpInfo = new OTPageInfo(resultArr[2], resultArr[3], resultArr[4], resultArr[5]);
					}
					
					if(nfcm.otpPage.call(otpInfo) == new Integer(1)) {
						Log.e("TOPUP_PAYMENT", "payment gateway return format not correct!");
						throw new NFCMException(NFCMException.desc[3], null, 3);	
					}
						
					PollingMTSTask pollingTask = new PollingMTSTask(can, nfcm);
					StringBuilder pollingResult = new StringBuilder();
					if(ltp.LongTask(pollingTask, 30*1000, pollingResult)) {
						throw new NFCMException(NFCMException.desc[5], null, 5);
					}
					if(nfcm.isDebug) Log.d("TOPUP_PAYMENT", "polling MTS is done");
				}
				else { // it is non-3DS payment result format
					Log.i("TOPUP_PAYMENT", "it is a non-3DS payment!");
					PollingMTSTask pollingTask = new PollingMTSTask(can, nfcm);
					StringBuilder pollingResult = new StringBuilder();
					if(ltp.LongTask(pollingTask, 30*1000, pollingResult)) {
						throw new NFCMException(NFCMException.desc[5], null, 5);
					}
					if(nfcm.isDebug) Log.d("TOPUP_PAYMENT", "polling MTS is done");				
				}
			}

    	}
    	catch(NFCMException e) {
    		// NFCMExceptions are printed when debugging and then rethrown with their original
    		// code.
    		if(nfcm.isDebug) e.printStackTrace();
    		throw e;
    	}
    	catch(Exception e) {
    		if(nfcm.isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
    	}
    	finally {
    		nfcm.se.cardClose();
    		if(nfcm.conn != null)
    		nfcm.conn.close();
    		
    	}
    
    	
    	if(nfcm.isDebug) Log.d(LOG_TAG, "make outstanding is done");
	
    }

	@Override
	public int getCurrentOperation() {
		return 3;
	}
	
	@Override
	public int getProgress() {
		return progress;
	}
	
	
	
    /**
     * Opens the card, runs the full check (purse read plus host inquiry) under a time limit, and
     * returns the resulting amt. As a side effect it updates bal, cardNo and can.
     */
    public int getOutstanding() throws NFCMException {
    	
    	LongTaskProcessor ltp = new LongTaskProcessor();

		try {    		
			if(nfcm.isDebug) Log.d(LOG_TAG, "uicc is opened");
    		nfcm.se.cardOpen();
    		
    		
    		// step 1: get outstanding amount
			CheckOutstandingTask outstandingTask = new CheckOutstandingTask(nfcm);
			StringBuilder otaResult = new StringBuilder();
			if(ltp.LongTask(outstandingTask, 30*1000, otaResult)) {
				throw new NFCMException(NFCMException.desc[5], null, 5);
			}
			if(nfcm.isDebug) Log.d(LOG_TAG, "outstanding amount task is okay");

		}
		catch(NFCMException e) {
			if(nfcm.isDebug) e.printStackTrace();
			if(nfcm.isDebug) Log.d(LOG_TAG, "isOutstanding () " + "  NFCMException: " + e.getDesc(e.getErrorCode()));
			throw e;
		}
		catch(Exception e) {
			if(nfcm.isDebug) e.printStackTrace();
			if(nfcm.isDebug) Log.d(LOG_TAG, "isOutstanding () " + "  Exception: "+ e.getMessage());
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}
		finally {
			if(nfcm.isDebug) Log.d(LOG_TAG, "uicc logic channel is closed");
    		nfcm.se.cardClose();
			if(nfcm.conn != null)
				nfcm.conn.close();
			
		} 
		
		return amt;
	}
    
    /**
     * Asks the host for the outstanding amount of a caller-given hex card number without opening
     * the card, so only the host connection is closed afterwards. The parameter shadows the can
     * field, which this path leaves unchanged.
     */
    public int getOutstanding(String can) throws NFCMException {
    	
    	LongTaskProcessor ltp = new LongTaskProcessor();

		try {    		
			if(nfcm.isDebug) Log.d(LOG_TAG, "uicc is opened");	
    		// step 1: get outstanding amount
			CheckOutstandingTaskWOCard outstandingTask = new CheckOutstandingTaskWOCard(nfcm, can);
			StringBuilder otaResult = new StringBuilder();
			if(ltp.LongTask(outstandingTask, 30*1000, otaResult)) {
				throw new NFCMException(NFCMException.desc[5], null, 5);
			}
			if(nfcm.isDebug) Log.d(LOG_TAG, "outstanding amount task is okay");

		}
		catch(NFCMException e) {
			if(nfcm.isDebug) e.printStackTrace();
			if(nfcm.isDebug) Log.d(LOG_TAG, "isOutstanding () " + "  NFCMException: " + e.getDesc(e.getErrorCode()));
			throw e;
		}
		catch(Exception e) {
			if(nfcm.isDebug) e.printStackTrace();
			if(nfcm.isDebug) Log.d(LOG_TAG, "isOutstanding () " + "  Exception: "+ e.getMessage());
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}
		finally {
			if(nfcm.isDebug) Log.d(LOG_TAG, "uicc logic channel is closed");
			if(nfcm.conn != null)
				nfcm.conn.close();
			
		} 
		
		return amt;
	}

    /**
     * Logs every change at info level, whatever the isDebug flag says.
     */
    public void setProgress (int progress) {
    	this.progress = progress;
    	Log.i("topup", "progress is "+progress);
    }


	/**
	 * Runs the whole topup as one task under an overall limit, on top of the per-step limits
	 * inside it. timeout is multiplied by 1000, so 90 becomes 90000, the same scale as the 30*1000
	 * used elsewhere. A true return from LongTask becomes an NFCMException with code 0.
	 */
	public void topupWithTimeOut(PaymentInfo pInfo, int timeout, boolean isUpdate) throws NFCMException {
		LongTaskProcessor ltp = new LongTaskProcessor();
		
		TopupTask pTask = new TopupTask(pInfo, isUpdate);
		StringBuilder result = new StringBuilder();
		if(ltp.LongTask(pTask, timeout*1000, result)) {	
			throw new NFCMException("time out", null, 0);
		}
		Log.d("Topup Handler, topupWithTimeout", "topup result is: " + result.toString());
	}
    
    /**
     * Queries the host for the card's outstanding amount every 3 seconds until it is positive,
     * then stores it in amt. Only a positive amount or an exception ends the loop; the time limit
     * comes from the LongTask that runs PollingMTSTask.
     */
    protected void pollingMTS(byte[] can) throws NFCMException{
    	try {
    		int intAmt = 0;
    		boolean isMTSUpdated = false;
    		while(!isMTSUpdated) {
				if(nfcm.isDebug) Log.d(LOG_TAG, "=============Outstanding amt============");
				byte[] getOutstandingAmtRsp = nfcm.conn.getOutstandingAmt(can);
				if (getOutstandingAmtRsp == null) throw new NFCMException(NFCMException.desc[25], null, 25);
				
				Packet packet = new Packet(getOutstandingAmtRsp,0);
				getOutstandingAmtRsp = packet.getPayloadData();
				String outstandingAmtRspStr = new String(getOutstandingAmtRsp);
				if(nfcm.isDebug) Log.d("TOPUP_POLLING", "outstanding amt rsp: " + outstandingAmtRspStr);
				
				// The text from offset 30 is taken as the amount. For example, "$0.00" gives 0 and
				// another poll, while "$15.00" gives 1500 and ends the loop. A reply shorter than
				// 30 characters, or a non-numeric amount, ends in error 13 through the generic
				// catch.
				String outstandingAmt = outstandingAmtRspStr.substring(30);
				outstandingAmt = outstandingAmt.replace('$', ' ').trim();
				if(nfcm.isDebug) Log.d("TOPUP_POLLING", "Oustanding amount is: " + outstandingAmt);
				
				double dbAmt = Double.parseDouble(outstandingAmt);
				intAmt = (int) Math.round(dbAmt*100);
				
				if(intAmt>0) break;// to finish the polling
				Thread.sleep(3000);
    		}
			
			amt = intAmt;
    	}
    	catch(InterruptedException e) {
    		e.printStackTrace();
    	}
    	catch(NFCMException e) {
    		e.printStackTrace();
    		throw e;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	throw new NFCMException(NFCMException.desc[13], null, 13);
    	}
    	
    	
    	
    }
    
    
    /**
     * Three-leg exchange. The host builds a credit command for Amt, the secure element executes
     * it, and the element's response goes back to the host as the receipt. Amt is in the same
     * hundredths units as amt.
     */
    protected void credit(int Amt) throws NFCMException {
    	
    	try {
    		setProgress(90);
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============credit cmd============");
			byte[] getCreditRsp = nfcm.conn.credit(Amt);
			if (getCreditRsp == null) throw new NFCMException(NFCMException.desc[25], null, 25);

			Packet packet = new Packet(getCreditRsp,0);
			getCreditRsp = packet.getPayloadData();
			// The payload is copied into a new array of the same length before it is handed to the
			// secure element.
			byte[] creditCmd = new byte[getCreditRsp.length];
			for(int i=0; i<getCreditRsp.length; i++) creditCmd[i] = getCreditRsp[i];
			
			byte[] creditRsp = nfcm.se.credit(creditCmd);
			
			setProgress(95);
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============credit receipt============");
			// The receipt reply is unwrapped and logged only; its content does not change the
			// outcome of the method.
			byte[] txnDataRsp = nfcm.conn.creditReceipt(creditRsp);
			packet = new Packet(txnDataRsp,0);
			packet.getPayloadLen();

			txnDataRsp = packet.getPayloadData();
			if(nfcm.isDebug) Log.d(LOG_TAG, "Credit APDU command is: " + new String(txnDataRsp));
			
			
    	}
    	catch(NFCMException e) {
    		e.printStackTrace();
    		throw e;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		throw new NFCMException(NFCMException.desc[13], null, 13);
    	}
    	
    	
    }
    
    
    /**
     * Callable wrapper that lets LongTaskProcessor time-limit checkOutstandingAmount. As an inner
     * class it updates the enclosing handler's bal, cardNo, can and amt. Its result is the
     * constant "no result".
     */
    class CheckOutstandingTask implements Callable<String> {
		String result;
	    EzlNFCManager nfcm;

    	CheckOutstandingTask(EzlNFCManager nfc) {
    		nfcm = nfc;
    	}
    	
		@Override
		public String call() throws NFCMException {
			if(nfcm.isDebug) Log.d("OUTSTANDING_AMOUNT_TASK", "Task started...");
    		result = "no result";
    		checkOutstandingAmount();
    		if(nfcm.isDebug) Log.d("OUTSTANDING_AMOUNT_TASK", "Task end...");

			return result;
			
		}
    }
    
    /**
     * Same as CheckOutstandingTask, but for a card number given as hex text. It calls the overload
     * that does not touch the secure element.
     */
    class CheckOutstandingTaskWOCard implements Callable<String> {
		String result;
	    EzlNFCManager nfcm;

		String can;
	    
    	CheckOutstandingTaskWOCard(EzlNFCManager nfc, String can) {
    		nfcm = nfc;
    		this.can = can;
    	}
    	
		@Override
		public String call() throws NFCMException {
			if(nfcm.isDebug) Log.d("OUTSTANDING_AMOUNT_TASK", "Task started...");
    		result = "no result";
    		checkOutstandingAmount(can);
    		if(nfcm.isDebug) Log.d("OUTSTANDING_AMOUNT_TASK", "Task end...");

			return result;
			
		}
    }
    
    /**
     * Keeps the can reference taken at construction, so it polls for the card read most recently
     * before it was built. A null reference is rejected with error 13 before any host call is
     * made.
     */
    class PollingMTSTask implements Callable<String> {
		String result;
		byte[] can = null;
	    EzlNFCManager nfcm;

		
    	PollingMTSTask(byte[] can, EzlNFCManager nfc) {
    		nfcm = nfc;
    		this.can = can;
    	}
    	
		@Override
		public String call() throws NFCMException {
			if(nfcm.isDebug) Log.d("POLL_MTS_TASK", "Task started...");
    		result = "no result";
    		if(can==null) {
    			Log.e("POLL_MTS_TASK", "CAN can't be null");
    			throw new NFCMException(NFCMException.desc[13], null, 13);
    		}
    		
    		pollingMTS(can);
    		if(nfcm.isDebug) Log.d("POLL_MTS_TASK", "Task end...");

			return result;
			
		}
    }
    
    
    /**
     * Reads amt when call runs, not when the task is built, so it credits whatever the preceding
     * check or polling left there.
     */
    class CreditTask implements Callable<String> {
		String result;
	    EzlNFCManager nfcm;

    	
    	CreditTask(EzlNFCManager nfc) {
    		nfcm = nfc;
    	}
    	
		@Override
		public String call() throws NFCMException {
			if(nfcm.isDebug) Log.d("CREDIT_TASK", "Task started...");
    		result = "no result";
    		credit(getAmt());
    		if(nfcm.isDebug) Log.d("CREDIT_TASK", "Task end...");

			return result;
			
		}
    }
    /**
     * Runs topup for topupWithTimeOut. A null pInfo is rejected with code 0 only for a new top-up,
     * since the update path never reads it. The returned result stays null in both branches.
     */
    class TopupTask implements Callable<String> {
		String result;
        PaymentInfo pInfo = null;
        boolean isUpdate = false;
    	
    	TopupTask(PaymentInfo pInfo, boolean isUpdate) {
    		this.pInfo = pInfo;
    		this.isUpdate = isUpdate;
    	}
    	
		@Override
		public String call() throws NFCMException {
			if(isUpdate) {
				Log.d("Topup Task", "Update Task Started... ");
				topup(pInfo, isUpdate);
				Log.d("Topup Task", "Update Task finished");
			}
			else {
				Log.d("Topup Task", "Topup Task Started... ");
				result = null;
				if(pInfo == null) throw new NFCMException("Payment info is empty", null, 0);
				
				topup(pInfo, isUpdate);
				Log.d("Topup Task", "Topup Task finished");
			}
    		
    		
			return result;
			
		}
    }

    
    
    /**
     * Runs GenericPayment.processPayment with the manager's context, debug flag and production
     * flag. Its return is the '&'-separated string that topup splits. A null pInfo gives error 13.
     */
    class PaymentTask implements Callable<String> {
		String result;
        PaymentInfo pInfo = null;
	    EzlNFCManager nfcm;
	   
    	
    	PaymentTask(PaymentInfo pInfo, EzlNFCManager nfc) {
    		this.pInfo = pInfo;
    		nfcm = nfc;
    	}
    	
		@Override
		public String call() throws NFCMException {
			if(nfcm.isDebug) Log.d("PAYMENT_TASK", "payment task started...");
			result = null;
			
		
			if(pInfo == null) throw new NFCMException(NFCMException.desc[13], null, 13);
	        GenericPayment gp = new GenericPayment(nfcm.context, nfcm.isDebug, nfcm.isProdMode);
			result = gp.processPayment(pInfo);
			if(nfcm.isDebug) Log.d("PAYMENT_TASK", "payment result is: " + result);
			if(nfcm.isDebug) Log.d("PAYMENT_TASK", "payment task ends...");
			      			
			return result;
			
		}
    }
    
    
    /**
     * Opens the host connection and gets a challenge from the secure element, which the host wraps
     * into a secure-read command. It runs that command on the element, sends the result to the
     * host, then fetches and parses the card details and the outstanding amount for the card
     * number. It stops on a blacklisted or disabled purse (errors 6 and 7), a CRC field of "2"
     * (error 28), or an inquiry status of 1 or 2 (errors 8 and 11). On success it sets bal,
     * cardNo, can and amt.
     */
    protected void checkOutstandingAmount() throws NFCMException {
		try {
	    	setProgress(10);
			nfcm.conn.open(nfcm.conn.DEV_ADDRESS);
	    	setProgress(15);
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============APDU Status============");
			nfcm.conn.APDUStatus();
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============Get Challenge============");
			byte[] getChallengeRsp = nfcm.conn.getChallenge();
			if(nfcm.isDebug) Log.d(LOG_TAG, "getChallengeRsp=" + bytesToHex(getChallengeRsp, getChallengeRsp.length));

			Packet packet = new Packet(getChallengeRsp,0);
			byte[] cardChallenge = nfcm.se.getChallenge();
			if (cardChallenge == null) throw new NFCMException(NFCMException.desc[25], null, 25);
			if(nfcm.isDebug) Log.d(LOG_TAG, "cardChallenge="+ bytesToHex(cardChallenge, cardChallenge.length));
			
			setProgress(30);
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============Secure Read============");
			// The host builds the secure-read command around the card's challenge; only the packet
			// payload is sent to the secure element.
			byte[] secureReadCmd = new Packet(nfcm.conn.getSecureReadPurseCmd(cardChallenge),0).getPayloadData();
			byte[] secureReadRsp = nfcm.se.secureReadPurse(secureReadCmd);
			if(secureReadRsp==null) throw new NFCMException(NFCMException.desc[25], null, 25);
	
			setProgress(35);
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============Purse Data============");
			if(nfcm.conn.sendPurseData(secureReadRsp) == null) throw new NFCMException(NFCMException.desc[25], null, 25);
	
			setProgress(40);
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============Card Details============");
			byte[] cardDetails = nfcm.conn.getCardDetails(); 
			if (cardDetails == null) throw new NFCMException(NFCMException.desc[25], null, 25);
			
			// a 4-byte length at offset 52 is followed by the card data
			int index = 52;					
			int len_bytes = 4;
			int i = 0;
			long len;
			byte[] readData = new byte[4000];
			// Rejects details too short to hold the length field, that is, fewer than 56 bytes.
			if (cardDetails.length < index + len_bytes) throw new NFCMException(NFCMException.desc[25], null, 25);
			for (i = 0; i < len_bytes; ++i)
			{
				readData[i] = cardDetails[i + index];
			}
			index += i;
			// StreamToData decodes the four bytes just copied into readData[0..3]; the card data
			// is then copied over those same positions.
			len = StreamToData(0, len_bytes, readData);
			// The decoded length must fit both the 4000-byte buffer and the bytes after the length
			// field. For example, 100 bytes of details allow at most 44, so a length of 40 copies
			// bytes 56 to 95.
			if (len < 0 || len > readData.length || len > cardDetails.length - index) {
				throw new NFCMException(NFCMException.desc[25], null, 25);
			}
			
			for (i = 0; i < len; ++i)
			{
				readData[i] = cardDetails[i + index];
			}
			
			nfcm.card =  new Card(readData, cardDetails.length);
			
			// Fields are looked up by numeric id, and the status texts are compared after trim.
			// The balance text, such as "$12.34", is later turned into 1234 for bal.
			String cardBal = nfcm.card.CardFieldDescription(0x0102);
			this.cardNo = nfcm.card.CardFieldDescription(0x0104);
			String purseStatus = nfcm.card.CardFieldDescription(0x0101);
			nfcm.card.CardFieldDescription(0x0211);
			String crc = nfcm.card.CardFieldDescription(0x0214);
			
			if(nfcm.isDebug) Log.d(LOG_TAG, "purse status: " + purseStatus);
			if(purseStatus.trim().equalsIgnoreCase("Blacklisted")) {
				throw new NFCMException(NFCMException.desc[6], null, 6);
			}
			
			if(purseStatus.trim().equalsIgnoreCase("Disabled")) {
				throw new NFCMException(NFCMException.desc[7], null, 7);
			}
			
			if(nfcm.isDebug) Log.d(LOG_TAG, "CRC: " + crc);
			if(crc.trim().equalsIgnoreCase("2")) {
				throw new NFCMException(NFCMException.desc[28], null, 28);
			}
			
			
			
			cardBal = cardBal.replace('$', ' ').trim();
			Log.i(LOG_TAG, "Balance is: " + cardBal);
			int intBal = (int) Math.round(Double.parseDouble(cardBal)*100);
			bal = intBal;
			
			// can now holds the card number as bytes. The host inquiry below and any
			// PollingMTSTask built afterwards use this value.
			can = hexStringToByteArray(cardNo);
	    	setProgress(50);
	    	if(nfcm.isDebug) Log.d(LOG_TAG, "=============Outstanding amt============");
			byte[] getOutstandingAmtRsp = nfcm.conn.getOutstandingAmt(can);
			if (getOutstandingAmtRsp == null) throw new NFCMException(NFCMException.desc[25], null, 25);
			
			packet = new Packet(getOutstandingAmtRsp,0);
			getOutstandingAmtRsp = packet.getPayloadData();
			String outstandingAmtRspStr = new String(getOutstandingAmtRsp);
			Log.i(LOG_TAG, "outstanding amt rsp: " + outstandingAmtRspStr);
			
			// The reply must have at least 35 characters: the status sits at offsets 20 to 29 and
			// the amount starts at offset 30.
			if(outstandingAmtRspStr.length() < 35) 	throw new NFCMException(NFCMException.desc[25], null, 25);
			
			String inquiryStatus = outstandingAmtRspStr.substring(20, 30);
			Log.i(LOG_TAG, "inquiry Status rsp: " + inquiryStatus);
			// Status "0000000001" stops with error 8, the same code topup uses for its 50000
			// balance limit, and "0000000002" stops with error 11.
			if(inquiryStatus.equalsIgnoreCase("0000000001")) {
				throw new NFCMException(NFCMException.desc[8], null, 8);
			}			
			if(inquiryStatus.equalsIgnoreCase("0000000002")) {
				throw new NFCMException(NFCMException.desc[11], null, 11);
			}

			
			String outstandingAmt = outstandingAmtRspStr.substring(30);
			outstandingAmt = outstandingAmt.replace('$', ' ').trim();
			Log.i(LOG_TAG, "Oustanding amount is: " + outstandingAmt);
			// A '$' is turned into a space and trimmed, so "$20.50" parses to 20.5 and becomes 2050.
			int intAmt = (int) Math.round(Double.parseDouble(outstandingAmt)*100);
			
			
			setAmt(intAmt);
		}
		catch(NFCMException e) {
			if(nfcm.isDebug) e.printStackTrace();
			throw e;
		}
		catch(Exception e) {
			if(nfcm.isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}
		
	}
    
    /**
     * Same host inquiry as the card-based version, but the card number comes from the caller as
     * hex text and no purse is read, so bal, cardNo and can are left as they were. Only status
     * "0000000002" is rejected here; any other status goes on to the amount.
     */
    protected void checkOutstandingAmount(String can) throws NFCMException {
		try {
	    	setProgress(10);
			nfcm.conn.open(nfcm.conn.DEV_ADDRESS);
	    	setProgress(15);
			if(nfcm.isDebug) Log.d(LOG_TAG, "=============APDU Status============");
			nfcm.conn.APDUStatus();
	    	if(nfcm.isDebug) Log.d(LOG_TAG, "=============Outstanding amt============");
			byte[] getOutstandingAmtRsp = nfcm.conn.getOutstandingAmt(hexStringToByteArray(can));
			if (getOutstandingAmtRsp == null) throw new NFCMException(NFCMException.desc[25], null, 25);
			
			Packet packet = new Packet(getOutstandingAmtRsp,0);
			getOutstandingAmtRsp = packet.getPayloadData();
			String outstandingAmtRspStr = new String(getOutstandingAmtRsp);
			Log.i(LOG_TAG, "outstanding amt rsp: " + outstandingAmtRspStr);
			if(outstandingAmtRspStr.length() < 35) 	throw new NFCMException(NFCMException.desc[25], null, 25);
			
			String inquiryStatus = outstandingAmtRspStr.substring(20, 30);
			Log.i(LOG_TAG, "inquiry Status rsp: " + inquiryStatus);
			if(inquiryStatus.equalsIgnoreCase("0000000002")) {
				throw new NFCMException(NFCMException.desc[11], null, 11);
			}

			
			String outstandingAmt = outstandingAmtRspStr.substring(30);
			outstandingAmt = outstandingAmt.replace('$', ' ').trim();
			Log.i(LOG_TAG, "Oustanding amount is: " + outstandingAmt);
			double dbAmt = Double.parseDouble(outstandingAmt); 
			int intAmt = (int) Math.round(dbAmt*100);
			
			
			setAmt(intAmt);
		}
		catch(NFCMException e) {
			if(nfcm.isDebug) e.printStackTrace();
			throw e;
		}
		catch(Exception e) {
			if(nfcm.isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}
		
	}
	
    protected void setAmt(int amt) {
    	this.amt = amt;
    }

	protected int getAmt() {
		return this.amt;
	}
	
	/**
	 * Sends the command sequence that its printed labels name: select MF, select DF, get
	 * challenge, external authenticate with a 3DES CBC cryptogram of the challenge, select EF,
	 * read 32 bytes, write two bytes, and read two bytes back. Responses are only logged, and the
	 * method does not branch on them. The nfcm parameter shadows the field, so the secure element
	 * used is the one passed in.
	 */
	public void loyaltyAreaAccess(EzlNFCManager nfcm) throws NFCMException{
		
		// placeholder 24-byte 3DES key
		byte[] key = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
		
		byte[] cmdAPDU;
		byte[] rspAPDU;
		
		try {
			setProgress(10);
			nfcm.se.cardOpen();
			
			System.out.println("=============select MF============");

			// Commands follow the ISO 7816-4 layout. Byte 1 is the instruction, and byte 4 is the
			// length of the data that follows or, for get challenge and read binary, the length
			// expected back. Bytes not set stay 0 as Java initialises them.
			cmdAPDU = new byte[7];
			cmdAPDU[1] = (byte) 0xa4;
			cmdAPDU[4] = 2;
			cmdAPDU[5] = (byte) 0x3F;
			cmdAPDU[6] = (byte) 0x00;
			
			
			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			Log.i("Loyalty area testing", "select MF: " +getHexString(rspAPDU));

			System.out.println("=============select DF============");

			cmdAPDU = new byte[7];
			cmdAPDU[1] = (byte) 0xa4;
			cmdAPDU[4] = 2;
			cmdAPDU[5] = (byte) 0x50;
			cmdAPDU[6] = (byte) 0x00;
			
			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			Log.i("Loyalty area testing", "select DF: " +getHexString(rspAPDU));

			System.out.println("=============get challenge============");

			cmdAPDU = new byte[5];
			cmdAPDU[1] = (byte) 0x84;
			cmdAPDU[4] = 8;

			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			byte[] challenge = new byte[8];
			// Copies the first eight response bytes as the challenge; a shorter response throws
			// and ends as the "unknown" exception.
			for(int i=0; i<8; i++) challenge[i] = rspAPDU[i];
			Log.i("Loyalty area testing", "card challenge is : "+ getHexString(challenge));
			
			System.out.println("=============ext auth============");

			cmdAPDU = new byte[13];
			cmdAPDU[1] = (byte) 0x82;
			cmdAPDU[4] = 8;
			
			byte[] keyiv = new byte[8];
			// The cryptogram is decrypted again with the same key and IV only so the recovered
			// challenge can be printed.
			byte[] cryptogram = Des3.des3EncodeCBC(key, keyiv, challenge);
			byte[] plainText = Des3.des3DecodeCBC(key, keyiv, cryptogram);	
			System.out.println("cryptogram: " + new String(Base64.encode(cryptogram, Base64.DEFAULT), "UTF-8"));
			System.out.println("challenge " + new String(plainText, "UTF-8"));
			
			// The first eight cryptogram bytes fill the data field after the five header bytes,
			// which gives the 13-byte command.
			for(int i=0; i<8; i++) cmdAPDU[i+5] = cryptogram[i];
			
			
			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			Log.i("Loyalty area testing", "ext auth rsp is: "+ getHexString(rspAPDU));

			System.out.println("=============select EF============");

			cmdAPDU = new byte[7];
			cmdAPDU[1] = (byte) 0xa4;
			cmdAPDU[4] = 2;
			cmdAPDU[5] = (byte) 0x00;
			cmdAPDU[6] = (byte) 0x01;
			
			
			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			Log.i("Loyalty area testing", "select EF: " +getHexString(rspAPDU));

			System.out.println("=============read binary ============");

			cmdAPDU = new byte[5];
			cmdAPDU[1] = (byte) 0xb0;
			cmdAPDU[4] = 32;
			
			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			Log.i("Loyalty area testing", "read binary rsp is: "+ getHexString(rspAPDU));

			System.out.println("=============update binary ============");

			cmdAPDU = new byte[7];
			cmdAPDU[1] = (byte) 0xd6;
			cmdAPDU[4] = 2;
			cmdAPDU[5] = (byte) 0x01;
			cmdAPDU[6] = (byte) 0x02;
			
			
			
			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			Log.i("Loyalty area testing", "update binary rsp is: "+ getHexString(rspAPDU));

			System.out.println("=============read binary again for the udpate============");

			cmdAPDU = new byte[5];
			cmdAPDU[1] = (byte) 0xb0;
			cmdAPDU[4] = 2;
			
			rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			Log.i("Loyalty area testing", "read binary again rsp is: "+ getHexString(rspAPDU));
			
		}
		catch(Exception e) {
			if(nfcm.isDebug) e.printStackTrace();
			
			// Every failure, including an NFCMException from the card layer, is replaced here by
			// an "unknown" NFCMException with code 0.
			throw new NFCMException("unknown", null, 0);
		}
		finally {
			// Only the card is closed, since this method does not use the host connection.
			if(nfcm.se != null)
				nfcm.se.cardClose();
		}
		
	}
}
