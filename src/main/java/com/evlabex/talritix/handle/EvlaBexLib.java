/*
 * Runs a payment or a history lookup against a contactless card over IsoDep and reports the
 * outcome as a WDResult error code, where "00" means success. Each doTranx first retries receipt
 * uploads stored in the local database. It then reads the purse and checks it against the amount
 * that setQRCode parsed into the QRCode singleton. Next it fetches a debit command from the web
 * service, sends it to the card, uploads the receipt and re-reads the purse to confirm that the
 * balance moved. The QRCode and TranxInfo singletons and the static fault fields on
 * WebserviceConnection carry state between calls, so a payment needs setQRCode before doTranx.
 */
package com.evlabex.talritix.handle;

import android.content.Context;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.evlabex.talritix.model.QRCode;
import com.evlabex.talritix.model.ReceiptRequest;
import com.evlabex.talritix.model.TranxHistory;
import com.evlabex.talritix.model.TranxInfo;
import com.evlabex.talritix.model.WDResult;
import com.evlabex.talritix.sqlite.DBHelper;
import com.evlabex.talritix.webservice.receipt.RecieptReqError;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.List;

public class EvlaBexLib {

	/**
	 * Used only to build DBHelper and WebserviceConnection; the no-argument constructor leaves it
	 * null, and doTranx then passes null to both.
	 */
	private Context _context;

	public EvlaBexLib(){

	}
	public EvlaBexLib(Context context) {
		_context = context;
	}

	/**
	 * A null input leaves the previous QR and transaction state untouched; otherwise getNew runs
	 * before getInstance, so the parsed details land in the object that getNew sets up, and
	 * TranxInfo.getNew follows for the debit and receipt flags that doTranx reads.
	 */
	public void setQRCode(String inputString){
		if(inputString !=null){
			QRCode.getNew();
			QRCode objQr_Code = QRCode.getInstance();
			objQr_Code.getQRCodeDetail(inputString);
			TranxInfo.getNew();
		}

	}

	/**
	 * Any exception thrown while talking to the card or parsing amounts ends in the outer catch
	 * with code "21"; every other exit sets its own code and returns early.
	 */
	public WDResult doTranx(IsoDep mIsoDep, boolean getTranxHistory){
		WDResult objResult = new WDResult();
		DBHelper db = new DBHelper(_context);
		List<ReceiptRequest> pendingUploadList = db.getAllReceiptRequest();
		// Pending receipts are retried on every tap, whether or not a card is present; a failing
		// upload marks "25" and the loop goes on to the next one.
		if(pendingUploadList !=null && !pendingUploadList.isEmpty()) {
			WebserviceConnection wsConnection = new WebserviceConnection(_context);
			for (int i = 0; i < pendingUploadList.size(); i++) {
				try {
					// retry uploading receipts that are still pending
					ReceiptRequest receipt = pendingUploadList.get(i);
					wsConnection.uploadReceiptDataAgain(receipt);
				} catch (Exception e) {
					objResult.setErrorCode("25");

				}
			}
		}


		Log.e("EvlaBexLib", "Do in Background..");
		QRCode objQr_Code = QRCode.getInstance();
		WebserviceConnection wsConnection = new WebserviceConnection(_context);		
		try {


			// A null IsoDep skips all card work, and the result keeps whatever code the upload
			// loop set, possibly none.
			if(mIsoDep !=null){				

				// try to connect
				if (!mIsoDep.isConnected()) {
					mIsoDep.connect();
				}

				// Each card exchange waits up to 5000 ms.
				mIsoDep.setTimeout(5000);

				ReaderModeAccess readerModeCmds = new ReaderModeAccess(mIsoDep);

				readerModeCmds.init();

				// The challenge is read before the purse so that getCardRN can use it after the
				// purse read.
				byte[] rndChallenge = readerModeCmds.getChallenge();
				
				
				// A fresh terminal random number is generated on each call and placed between the
				// fixed command prefix and the trailing "00"; the same sbCmd is reused for both
				// balance re-reads, so they send the same number.
				String terminalRN =  generateTerminalRN();

				StringBuffer sbCmd = new StringBuffer();
				sbCmd.append("903203000A1403");
				sbCmd.append(terminalRN);
				sbCmd.append("00");

				//try to read the purse
				String purseDataBuffer = readerModeCmds.getPurseData(sbCmd.toString());
				// A buffer shorter than 134 characters returns "21" before any field is parsed.
				if (purseDataBuffer.length() < 134) {//if not enough byte
					objResult.setErrorCode("21");
					return objResult;
				}

				String cardRN = readerModeCmds.getCardRN(rndChallenge);

				String cardNo = CardInfoHandler.getCardNo(purseDataBuffer);
				double prevBal = CardInfoHandler.getPurseBal(purseDataBuffer);
				String purseCreationDate = CardInfoHandler.getPurseCreationDate(purseDataBuffer);
				String expiryDate = CardInfoHandler.getPurseExpiryDate(purseDataBuffer);
				String pusrseStatus = CardInfoHandler.getPusrseStatus(purseDataBuffer);
				String alStatus = CardInfoHandler.getALStatus(purseDataBuffer);
				String alAmount = CardInfoHandler.getALAmount(purseDataBuffer);
				boolean isCardSurrendered = CardInfoHandler.isSurrenderedCard(purseDataBuffer);

				// The BIN check comes before the history branch, so history lookups require it
				// too.
				if(!CardInfoHandler.checkCardBin(cardNo)){
					objResult.setErrorCode("16"); // not EZ-Link Card
					return objResult;
				}

				// The history path returns the TranxHistory result directly and skips every
				// payment check and the debit.
				if(getTranxHistory){
					TranxHistory objTranxHistory = new TranxHistory();
					objResult = objTranxHistory.getTranxHistory(cardNo);

				}else{

					TranxInfo objTranxInfo = TranxInfo.getInstance();

					//Check Expiry Date..
					if(CardInfoHandler.checkExpiryDate(purseCreationDate, expiryDate)){//(current date > expired date)
						objResult.setErrorCode("32"); // Card Expired
						return objResult;
					}else if(isCardSurrendered){
						objResult.setErrorCode("15"); // un purchased
						return objResult;
					}else if(prevBal>500.0){ //check whether Balance excedded
						objResult.setErrorCode("41"); //Excessed Balance
						return objResult;
					}else if(Double.parseDouble(objQr_Code.getQR_AMOUNT())<0){ //check whether negative payment amount is entered
						objResult.setErrorCode("42"); // negative payment amount
						return objResult;
					}else if(Double.parseDouble(objQr_Code.getQR_AMOUNT())>500){
						objResult.setErrorCode("33"); // exceed purse maximum value	
						return objResult;
					}else if(!pusrseStatus.equals("Enabled")){
						objResult.setErrorCode("15"); // un purchased card
						return objResult;
					}else if(!objTranxInfo.isExcuseDebit()){//if not excuted execute
						
						// Card data is stored only before the first debit attempt; a later call
						// with isExcuseDebit already set skips straight to resending the stored
						// command.
						objTranxInfo.setCardNo(cardNo);
						objTranxInfo.setTerminalRN(terminalRN);
						objTranxInfo.setAuloloadAmount(alAmount);
						objTranxInfo.setAutoloadStatus(alStatus);
						objTranxInfo.setCardRN(cardRN);
						objTranxInfo.setPurseData(purseDataBuffer);

						//check for min balance ...
						double paymentValue = Double.parseDouble(objQr_Code.getQR_AMOUNT());
						double maxPaymentValue = 0d;
						
						
						// With balance 3.00, autoload 20.00 and payment 10.00, the maximum is
						// 23.00 and the payment exceeds the balance, so autoload is flagged; a
						// payment of 25.00 returns "20", and an unparsable autoload amount returns
						// "34".
						if(alStatus.equals("Enabled")){
							try{
								maxPaymentValue = Double.parseDouble(alAmount)+prevBal;
								if(paymentValue > maxPaymentValue){
									objResult.setErrorCode("20"); // not enough money
									return objResult;
								}else if(prevBal < paymentValue && paymentValue <=maxPaymentValue){
									objTranxInfo.setNeedAutoLoad(true);
								}
									
							}catch (Exception e) {
								objResult.setErrorCode("34");
								return objResult;
							}
						}else if(prevBal < paymentValue){
							objResult.setErrorCode("20"); // not enough money
							return objResult;
						}						
												
						//get debit string
						String debitCommand = wsConnection.getDebitCommand();	

						// This stores null when the web service faulted; null routes to the fault
						// mapping below.
						objTranxInfo.setDebitCommand(debitCommand); 


					}	
					if(objTranxInfo.getDebitCommand()!=null){	

						// The flag is set before the card call, so if the call throws, the next
						// doTranx resends this same command instead of fetching a new one.
						objTranxInfo.setExcuseDebit(true);	

						//execute debit command
						String debitReceiptData = readerModeCmds.getReceipt(objTranxInfo.getDebitCommand(), wsConnection);

						//check receipt response
						if(debitReceiptData !=null && debitReceiptData.contains("9000")){

							// The receipt is uploaded at most once per TranxInfo, even if the card
							// is tapped again after a later step fails.
							if (!objTranxInfo.isExcuseReceipt()) {
								//upload receipt info							
								String wsResult = wsConnection.uploadReceiptData(debitReceiptData, new RecieptReqError("00", "Successful"));										
								objTranxInfo.setExcuseReceipt(true);	


								// The static fault is cleared after it is reported, so the next
								// call does not see it again.
								if(wsResult==null && WebserviceConnection.recieptFault!=null){										

									WebserviceConnection.recieptFault = null;	
									objResult.setErrorCode("35");
									return objResult;

								}
							}

							// The session is restarted with a new challenge before the balance is
							// re-read.
							readerModeCmds.init();
							rndChallenge = readerModeCmds.getChallenge();

							String purseBalString = readerModeCmds.getPurseData(sbCmd.toString());

							if (purseBalString.length() < 10) {
								objResult.setErrorCode("21");
								return objResult;
							}	 
														
							String cardNo2 = CardInfoHandler.getCardNo(purseBalString);
							
							// A different card number means a different card was presented between
							// the debit and the re-read.
							if(!cardNo.equals(cardNo2)){
								objResult.setErrorCode("36"); // card changed
								return objResult;
							}

							double currentPurse = CardInfoHandler.getPurseBal(purseBalString);
							
							// An unchanged balance returns "37"; this includes a payment amount of
							// zero.
							if(currentPurse == prevBal){
								objResult.setErrorCode("37");//Transaction failed due to Amount issue.
								return objResult;
							}

							boolean finalCheck;
							
							// When autoload was flagged, the expected balance also takes the
							// autoload amount into account.
							if(objTranxInfo.isNeedAutoLoad()){
								String autoLoadAmount = objTranxInfo.getAuloloadAmount();
								finalCheck = CardInfoHandler.checkCurrentBalanceWithAutoLoadAmt(currentPurse, prevBal, objQr_Code.getQR_AMOUNT(), autoLoadAmount);
							}else
								finalCheck = CardInfoHandler.checkCurrentBalance(currentPurse, prevBal, objQr_Code.getQR_AMOUNT());
							
							if (!finalCheck) {

								BigDecimal prevBal1 = BigDecimal.valueOf(currentPurse); // this is actual purse after payment
								BigDecimal curBal1 = BigDecimal.valueOf(prevBal);
								BigDecimal paymentAmounnt = BigDecimal.valueOf(Double.parseDouble(objQr_Code.getQR_AMOUNT()));

								prevBal1 = curBal1.subtract(paymentAmounnt);

								objResult.setErrorCode("38");
								return objResult;
							}

							// Amounts are kept as two-decimal strings, e.g. 12.5 becomes "12.50",
							// formatted in the device's default locale.
							objTranxInfo.setPaymentAmt(String.format("%.2f", Double.parseDouble(objQr_Code.getQR_AMOUNT())));						
							objTranxInfo.setPrevBal(String.format("%.2f", prevBal));
							objTranxInfo.setCurrentBal(String.format("%.2f", currentPurse));

							objResult.setErrorCode("00");
							objResult.setCurrentBalance(objTranxInfo.getCurrentBal());
							objResult.setPreBalance(objTranxInfo.getPrevBal());
							return objResult;

						}else{

							// debit command ok but receipt failed

							if(debitReceiptData!=null){

								//********************Debt command ok but not response for receipt command error code '27'************* 					

								rndChallenge = readerModeCmds.getChallenge();
								
								// Unlike the path above, only a new challenge is requested before
								// this read, with no init.
								String purseBalString2 = readerModeCmds.getPurseData(sbCmd.toString());

								// This path needs at least 48 characters before it parses the
								// balance.
								if (purseBalString2.length() < 48) {
									objResult.setErrorCode("21");
									return objResult;
								}

								double currentPurse = CardInfoHandler.getPurseBal(purseBalString2);

								boolean finalCheck;
								
								if(objTranxInfo.isNeedAutoLoad()){
									String autoLoadAmount = objTranxInfo.getAuloloadAmount();
									finalCheck = CardInfoHandler.checkCurrentBalanceWithAutoLoadAmt(currentPurse, prevBal, objQr_Code.getQR_AMOUNT(), autoLoadAmount);
								}else
									finalCheck = CardInfoHandler.checkCurrentBalance(currentPurse, prevBal, objQr_Code.getQR_AMOUNT());

								
								// A balance matching the expected debit counts as success, and an
								// empty receipt is uploaded with code "01".
								if (finalCheck) {

									wsConnection.uploadReceiptData("", new RecieptReqError("01", "Debit command successful but no response from card"));										

									objTranxInfo.setPaymentAmt(String.format("%.2f", Double.parseDouble(objQr_Code.getQR_AMOUNT())));						
									objTranxInfo.setPrevBal(String.format("%.2f", prevBal));
									objTranxInfo.setCurrentBal(String.format("%.2f", currentPurse));

									objResult.setErrorCode("00");
									objResult.setCurrentBalance(objTranxInfo.getCurrentBal());
									objResult.setPreBalance(objTranxInfo.getPrevBal());
									return objResult;


								} else {
									objResult.setErrorCode("27");
									return objResult;
								}


							}else{
								// A null receipt response means nothing came back from the card.
								objResult.setErrorCode("21");
								return objResult;
							}

						} 		 

					}else{//if (debit command fault)

						// The fault message is mapped to a code; an unrecognised message leaves
						// the earlier code in place, and the fault is cleared either way.
						if(WebserviceConnection.debitCommandFault!=null){

							String errorMsg = WebserviceConnection.debitCommandFault.message;

							if(errorMsg.equals("TRANSACTION TIME OUT"))
								objResult.setErrorCode("23");
							else if(errorMsg.equals("TRANSACTION ALREADY COMPLETED"))
								objResult.setErrorCode("35");
							else if(errorMsg.equals("BLACKLISTED CARD"))
								objResult.setErrorCode("17");

							WebserviceConnection.debitCommandFault =null;

						}else
							objResult.setErrorCode("26");

						return objResult;

					}
				}

			}

		} catch (Exception e) {				
			objResult.setErrorCode("21");

		}

		return objResult;
	}


	/**
	 * Eight SecureRandom bytes become 16 uppercase hex characters; for byte 0xA7, (b >> 4) & 0x0F
	 * gives 10, which maps to 'A', and the mask drops the sign bits that a negative byte carries
	 * after the shift.
	 */
	private static String generateTerminalRN() {
		final String hexDigits = "0123456789ABCDEF";
		byte[] rn = new byte[8];
		new SecureRandom().nextBytes(rn);
		StringBuilder sb = new StringBuilder(rn.length * 2);
		for (byte b : rn) {
			sb.append(hexDigits.charAt((b >> 4) & 0x0F));
			sb.append(hexDigits.charAt(b & 0x0F));
		}
		return sb.toString();
	}

	/**
	 * Performs the same retry as the start of doTranx, but failures are swallowed without setting
	 * any code.
	 */
	private void uploadTranxPending() {
		DBHelper db = new DBHelper(_context);
		List<ReceiptRequest> pendingUploadList = db.getAllReceiptRequest();
		if (pendingUploadList != null && !pendingUploadList.isEmpty()) {
			WebserviceConnection wsConnection = new WebserviceConnection(_context);
			for (int i = 0; i < pendingUploadList.size(); i++) {
				try {
					ReceiptRequest receipt = pendingUploadList.get(i);
					wsConnection.uploadReceiptDataAgain(receipt);
				} catch (Exception e) {
				}
			}
		}
	}
}
