/*
 * Runs a card top-up setup exchange between a contactless purse reached through nfcm.se and a SOAP
 * web service. startAtuService opens the card, checks the purse, then hands ATUService to a
 * LongTaskProcessor. ATUService alternates card commands with six service steps: each step sends
 * card data and returns either an APDU for the card or an acknowledgement. The steps share state
 * through fields: can, cardChallenge, secureReadCmd, ATUAmtCmd and the receipts, each written by
 * one step and read by a later one. All of that state is cleared when startAtuService ends, so the
 * steps only work inside that call.
 */
package com.talritix.nfc;

import android.util.Log;

import com.talritix.nfc.ws._FakeX509TrustManager;
import com.talritix.nfc.ws.cepas_common.APIRequest;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Relies on the can, cardChallenge, ezlRef, secureReadCmd, secureReadPurseData, paymentAmt, state,
 * apiReq and apiResp fields and on getHexString, hexStringToByteArray and setProgress inherited
 * from WSPaymentHandler.
 */
public class WSATUHandler extends WSPaymentHandler {
	
	final static String LOG_TAG = "WSATUHandler";
	
	/**
	 * Written into the inherited state field at the start of each step, so it names the last step
	 * that began when an error is thrown.
	 */
	final static  int STATE_ATU_SERVICE_AS01R = 1; 
	final static  int STATE_ATU_SERVICE_AS02R = 2;
	final static  int STATE_ATU_SERVICE_AS03R = 3; 
	final static  int STATE_ATU_SERVICE_AS04R = 4;
	final static  int STATE_ATU_SERVICE_AS05R = 5; 
	final static  int STATE_ATU_SERVICE_AS06R = 6;
	
	/**
	 * Sent as DestinationID; all six steps use the same SOAP action, so this value is what tells
	 * the steps apart in a request.
	 */
	final static String AS01R_API = "80";
	final static String AS02R_API = "81";
	final static String AS03R_API = "82";
	final static String AS04R_API = "83";
	final static String AS05R_API = "84";
	final static String AS06R_API = "85";
	
	/**
	 * Sent unchanged as SourceType, SourceID and DestinationType in every request built below.
	 */
	final String sourceType = "1000";
	final String sourceId = "999999";
	final String destinationType = "7004";
	final String destinationId = "80";

	/**
	 * Hex strings: the two Cmd fields hold APDUs returned by steps AS03C and AS05C, and the two
	 * Receipt fields hold the card's answers to them, passed on to AS04C and AS06C.
	 */
	String ATUAmtCmd = null;
	String ATUAmtCmdReceipt = null;
	String ATUActivateCmd =null;
	String ATUActivateCmdReceipt = null;
	
	public WSATUHandler(EzlNFCManager nfcm) {
		super(nfcm);
	}
	
	/**
	 * Entry point. The purse must pass three checks before the long task starts: it must be at
	 * least 62 bytes, it must not begin with nine zero bytes, and bit 0x02 of its second byte must
	 * be clear. A failed check raises error 24 or 50. Any non-NFCMException is turned into error
	 * 13. Whatever the outcome, the card is closed and every field used by the steps is reset.
	 */
	public void startAtuService(String ref)
			throws NFCMException {

		LongTaskProcessor ltp = new LongTaskProcessor();
		try {

			setProgress(0);
			byte[] readPurseRsp =null;
			// Opened before the availability check. The finally block closes it even when that
			// check throws.
			nfcm.se.cardOpen();
			
			
			if (nfcm.isDebug)
				Log.d(LOG_TAG, "uicc is opened");
			
			if (!nfcm.se.isCardAvailable()) {
				Log.e(LOG_TAG, NFCMException.desc[1]);
				throw new NFCMException(NFCMException.desc[1], null, 1);
			}
			

			readPurseRsp = nfcm.se.readPurse();
			// At least 62 bytes are needed so that the hex substrings taken below, up to character
			// 32, exist.
			if (readPurseRsp.length < 62) {
				Log.e(LOG_TAG, "wrong  read purse data");
				throw new NFCMException(NFCMException.desc[24], null, 24);
			}

			String readPurseRspStr = getHexString(readPurseRsp);
			// Eighteen hex zeros means the first nine bytes are all zero, which is rejected as
			// unreadable purse data.
			if (readPurseRspStr.startsWith("000000000000000000")) {
				Log.e(LOG_TAG, NFCMException.desc[24]);
				throw new NFCMException(NFCMException.desc[24], null, 24);
			} else {
				if (nfcm.isDebug)
					Log.d(LOG_TAG, "read purse rsp: " + readPurseRspStr);
			}
			
			// Hex characters 16 to 31 are bytes 8 to 15 of the purse response; these eight bytes
			// become can, which every request sends.
			can = readPurseRspStr.substring(16, 32);
			Log.i(LOG_TAG, "can is "+can);
			// Hex characters 2 and 3 are the second byte of the purse. A non-hex pair here throws
			// NumberFormatException, which the generic catch below turns into error 13.
			if(isALEnable(readPurseRspStr.substring(2, 4))){
				Log.e(LOG_TAG, NFCMException.desc[50]);
				throw new NFCMException(NFCMException.desc[50], null, 50);
			}
			
			
			AtuTask atuTask = new AtuTask(nfcm,ref);
			StringBuilder otaResult = new StringBuilder();
			// ATUService runs inside atuTask under the LongTaskProcessor, with 30000 as the limit.
			// A true return is treated as failure and raises error 5.
			if (ltp.LongTask(atuTask, 30000, otaResult)) // 30secs
				throw new NFCMException(NFCMException.desc[5], null, 5);

			if (nfcm.isDebug)
				Log.d(LOG_TAG, "atu task is okay");
		
		} catch (NFCMException e) {
			
			if (nfcm.isDebug) {
				e.printStackTrace();
				Log.d(LOG_TAG, "NFCMException: " + e.getDesc(e.getErrorCode()));
			}
			
			// When isPayDone is set, the NFCMException is not rethrown and the method returns
			// normally; otherwise the original code and description reach the caller.
			if(isPayDone){
				
			}else
				throw e;
			
		} catch (Exception e) {
			// Any other failure, such as a runtime error from the card layer, loses its detail and
			// is reported as error 13.
			if (nfcm.isDebug) {
				e.printStackTrace();
				Log.d(LOG_TAG, "Exception: " + e.getMessage());
			}
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			if (nfcm.isDebug)
				Log.d(LOG_TAG, "se channel is closed");
			// Runs on every exit path. It resets both the inherited and the local shared fields,
			// so a later call cannot reuse a challenge, command or receipt from this one.
			nfcm.se.cardClose();
			can =null;
			cardChallenge =null;
			ezlRef =null;
			paymentAmt=0;			
			debitCmd=null;
			secureReadCmd=null;
			secureReadPurseData=null;
			initDatetime =null;
			debitReceipt=null;
			isPayDone=false;
			ATUAmtCmd = null;
			ATUAmtCmdReceipt = null;
			ATUActivateCmd = null;
			ATUActivateCmdReceipt =null;
			
			
		}
	}

	/**
	 * The order of steps is fixed because each one consumes what the step before it produced. The
	 * order is: challenge, AS01R (gets the secure read APDU), secure read, AS02R, AS03C (gets the
	 * amount APDU), send it, AS04C with its receipt, new challenge, AS05C (gets the activate
	 * APDU), send it, then AS06C with its receipt. Progress goes 3, 25, 40, 60, 80, 100, and the
	 * first failure throws.
	 */
	public void ATUService(String arn) throws NFCMException {
		ezlRef = arn;
		setProgress(3);			
		byte[] getChallengeRsp = null;
		byte[] secureReadRsp = null;
		byte[] ATUAmtCmpRsp = null;
		byte[] ATUActivateCmdRsp = null;

		// Checked before any card call, because each later step dereferences nfcm.se.
		if (nfcm.se == null)
			throw new NFCMException(NFCMException.desc[20], null, 20);

		if (nfcm.isDebug)
			Log.d(LOG_TAG, "=============Get Challenge============");

		getChallengeRsp = nfcm.se.getChallenge();
		// At least 8 bytes are required. For example, a 10-byte reply becomes 20 hex characters,
		// and 16 are kept below.
		if ((getChallengeRsp == null)||(getChallengeRsp.length<8))
			throw new NFCMException(NFCMException.desc[24], null, 24);

		cardChallenge = getHexString(getChallengeRsp);
		// Drops the last four hex characters, the two-byte tail that is compared with 9000 after
		// sendAPDU further down.
		cardChallenge = cardChallenge.substring(0, cardChallenge.length() - 4);

		if (nfcm.isDebug)
			Log.d(LOG_TAG, "getChallengeRsp=" + cardChallenge);

		// can is set only by startAtuService, so calling this method outside that flow fails here
		// with error 45 before any request is sent.
		if(can ==null || cardChallenge ==null ||ezlRef ==null)
			throw new NFCMException(NFCMException.desc[45], null, 45);
		
		// Fills secureReadCmd from the service response. The next card call needs it as its
		// command.
		ATUServiceAS01R();
		
		setProgress(25);		
		// The reply must be at least 81 bytes; its last two bytes are then stripped like the
		// challenge before being stored in secureReadPurseData.
		secureReadRsp = nfcm.se.secureReadPurse(
				hexStringToByteArray(secureReadCmd));
		if ((secureReadRsp == null)||(secureReadRsp.length<81))
			throw new NFCMException(NFCMException.desc[24], null, 24);

		secureReadPurseData = getHexString(secureReadRsp);
		secureReadPurseData = secureReadPurseData.substring(0,
				secureReadPurseData.length() - 4);

		if (nfcm.isDebug)
			Log.d(LOG_TAG, "secure read purse data :" + secureReadPurseData);

		// Sends secureReadPurseData to the service. Only the response code is checked, and nothing
		// is stored.
		ATUServiceAS02R();
		
		setProgress(40);
		

		// Uses the first challenge again and sets ATUAmtCmd, the APDU sent to the card right
		// after.
		ATUServiceAS03C();
		System.out.println("=====" + ATUAmtCmd + "==========");
		ATUAmtCmpRsp = nfcm.se.sendAPDU(hexStringToByteArray(ATUAmtCmd));

		if ((ATUAmtCmpRsp == null)||(ATUAmtCmpRsp.length<2))
			throw new NFCMException(NFCMException.desc[24], null, 24);

		ATUAmtCmdReceipt = getHexString(ATUAmtCmpRsp);

		if (nfcm.isDebug)
			Log.d(LOG_TAG, "ATU amount update command response is :"
					+ ATUAmtCmdReceipt);
		
		// The last four hex characters are the status word. On 9000 they are removed. Any other
		// word, for example 6985, is kept behind 44 zeros, giving a 48-character receipt that
		// still reaches AS04C.
		String statusWord = ATUAmtCmdReceipt.substring(ATUAmtCmdReceipt.length()-4);
		if(statusWord.compareToIgnoreCase("9000")==0){
			ATUAmtCmdReceipt = ATUAmtCmdReceipt.substring(0,ATUAmtCmdReceipt.length()-4);
		}else{
			ATUAmtCmdReceipt = "00000000000000000000000000000000000000000000"+statusWord;
		}
		
		if (nfcm.isDebug)
			Log.d(LOG_TAG, "atu amt command receipt is :"
					+ ATUAmtCmdReceipt);
		
		setProgress(60);
		
		// Reports ATUAmtCmdReceipt to the service as CreditReceiptCryptogram.
		ATUServiceAS04C();		
		
		if (nfcm.isDebug)
			Log.d(LOG_TAG, "=============Get Challenge again============");

		// A new challenge is read because AS05C sends cardChallenge again. The value from before
		// the amount command is not reused.
		getChallengeRsp = nfcm.se.getChallenge();
		if ((getChallengeRsp == null)||(getChallengeRsp.length<8))
			throw new NFCMException(NFCMException.desc[24], null, 24);

		cardChallenge = getHexString(getChallengeRsp);
		cardChallenge = cardChallenge.substring(0, cardChallenge.length() - 4);

		if (nfcm.isDebug)
			Log.d(LOG_TAG, "getChallengeRsp=" + cardChallenge);
		
		
		// Sets ATUActivateCmd from the service response. It must be non-null before
		// hexStringToByteArray is called on it below.
		ATUServiceAS05C();
		
		setProgress(80);

		ATUActivateCmdRsp = nfcm.se.sendAPDU(hexStringToByteArray(ATUActivateCmd));

		if ((ATUActivateCmdRsp == null)||(ATUActivateCmdRsp.length<2))
			throw new NFCMException(NFCMException.desc[24], null, 24);

		ATUActivateCmdReceipt = getHexString(ATUActivateCmdRsp);

		if (nfcm.isDebug)
			Log.d(LOG_TAG, "ATU activate command response is :"
					+ ATUActivateCmdReceipt);
		
		 // Same status word rule as for the amount receipt: on 9000 the tail is stripped,
		 // otherwise 44 zeros are prefixed to the word.
		 statusWord = ATUActivateCmdReceipt.substring(ATUActivateCmdReceipt.length()-4);
		if(statusWord.compareToIgnoreCase("9000")==0){
			ATUActivateCmdReceipt = ATUActivateCmdReceipt.substring(0,ATUActivateCmdReceipt.length()-4);
		}else{
			ATUActivateCmdReceipt = "00000000000000000000000000000000000000000000"+statusWord;
		}
		
		if (nfcm.isDebug)
			Log.d(LOG_TAG, "atu activate command receipt is :"
					+ ATUActivateCmdReceipt);
		
		// Last step. It sends ATUActivateCmdReceipt, and if its response code is accepted,
		// progress reaches 100.
		ATUServiceAS06C();

		setProgress(100);
	}

	/**
	 * Step one: sends can, cardChallenge, ezlRef and paymentAmt, and stores the returned APDU in
	 * secureReadCmd. The request building, transport and error mapping are repeated in the five
	 * step methods that follow, so a change to one usually belongs in all six.
	 */
	protected void ATUServiceAS01R() throws NFCMException {

		state = STATE_ATU_SERVICE_AS01R;

		apiReq = new APIRequest();
		// A new SimpleDateFormat on each call, formatting the device's current local time as
		// yyyyMMdd HH:mm:ss.
		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateTime = df.format(Calendar.getInstance().getTime());

		apiReq.Can = can;
		apiReq.CardChallenge = cardChallenge;
		apiReq.DateTime = dateTime;
		apiReq.DebitReceiptCryptogram = "";
		apiReq.CreditReceiptCryptogram = "";
		apiReq.DestinationID = AS01R_API;
		apiReq.DestinationType = destinationType;
		apiReq.EncryptionAlgorithm = "";
		apiReq.EZLReferenceNumber = ezlRef;
		apiReq.InitDateTime = "";
		apiReq.KeyName = "";
		apiReq.SecureReadPurseData = "";
		apiReq.SecurityLevel = "";
		apiReq.Signature = "";
		apiReq.SourceID = sourceId;
		apiReq.SourceType = sourceType;
		// paymentAmt is sent as decimal text, for example 0 becomes "0".
		apiReq.TransactionAmount = Integer.toString(paymentAmt);
		apiReq.Version = "1";

		// The namespace must match the mapping and SOAP action chosen below for the same
		// isProdMode value; otherwise the APIRequest type would be serialized under a namespace
		// the action does not use.
		SoapObject Request = new SoapObject("http://tempuri.org/",
				"EZL_CEPAS_SERVICE");
		if (nfcm.isProdMode)
			Request = new SoapObject("http://tempuri.org/CommonLayer/",
					"EZL_CEPAS_SERVICE");

		try {

			PropertyInfo pii = new PropertyInfo();
			pii.setName("APIReq");
			pii.setValue(apiReq);
			pii.setType(apiReq.getClass());
			Request.addProperty(pii);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 write the parameters in the form a .NET service expects.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(Request);

			// Maps APIRequest to its XML type so the envelope can serialize apiReq as a complex
			// object.
			if (nfcm.isProdMode)
				envelope.addMapping("http://tempuri.org/CommonLayer/",
						"APIRequest", new APIRequest().getClass());
			else
				envelope.addMapping("http://tempuri.org/", "APIRequest",
						new APIRequest().getClass());

			String webUrl = "/WebServices/IDS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
			// The last argument is the ksoap2 connection timeout in milliseconds. If it expires,
			// SocketTimeoutException is raised and becomes error 25 below.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
					Generic.serverHost("203.0.113.10"), 443,webUrl,
					18000);

			if (nfcm.isProdMode) {
				webUrl = "/WebServices/CEPAS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
				androidHttpTransport = new HttpsTransportSE(Generic.serverHost("203.0.113.20"),
						443, webUrl, 18000);
			}

			androidHttpTransport.debug = true;

			if (nfcm.isProdMode)
				androidHttpTransport
						.call("http://tempuri.org/CommonLayer/EZL_CEPAS_SERVICE",
								envelope);
			else
				androidHttpTransport.call(
						"http://tempuri.org/EZL_CEPAS_SERVICE", envelope);
			
			if(nfcm.isDebug){
				System.out.println("----------------- "+androidHttpTransport.requestDump);
				System.out.println("----------------- "+androidHttpTransport.responseDump);
			}

			// Cast to SoapObject; a SOAP fault or a plain value here throws, and the generic catch
			// turns it into error 13.
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			
			String responseCode = response.getPropertyAsString("ResponseCode");
			// Only "20000", in any case, counts as success. Any other value, or null, goes to
			// exceptionHandler, which always throws.
			if ((responseCode == null)
					|| (responseCode.compareToIgnoreCase("20000") != 0))
				exceptionHandler(responseCode);

			// Stored only after the response code passes. A response without an APDU property
			// would throw and become error 13.
			secureReadCmd = response.getPropertyAsString("APDU");

			if (nfcm.isDebug) {
				System.out.println("secure read cmd is " + secureReadCmd);
				System.out.println("init Datetime is " + initDatetime);
			}

		} catch (SocketTimeoutException e) {
			// The catch order matters: timeouts become 25, and an NFCMException from
			// exceptionHandler is rethrown unchanged so its specific code survives. Every other
			// exception becomes 13.
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[25], null, 25);
		} catch (NFCMException ex) {
			if (nfcm.isDebug)
				ex.printStackTrace();
			throw ex;
		} catch (Exception e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			// Runs on success and on failure, so apiReq and apiResp never carry one step's request
			// into the next.
			apiReq = null;
			apiResp = null;
		}

	}

	/**
	 * Step two: sends secureReadPurseData, with an empty CardChallenge and an empty
	 * TransactionAmount. Only the response code is checked.
	 */
	protected void ATUServiceAS02R() throws NFCMException {

		state = STATE_ATU_SERVICE_AS02R;

		apiReq = new APIRequest();
		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateTime = df.format(Calendar.getInstance().getTime());

		apiReq.Can = can;
		apiReq.CardChallenge = "";
		apiReq.DateTime = dateTime;
		apiReq.DebitReceiptCryptogram = "";
		apiReq.CreditReceiptCryptogram = "";
		apiReq.DestinationID = AS02R_API;
		apiReq.DestinationType = destinationType;
		apiReq.EncryptionAlgorithm = "";
		apiReq.EZLReferenceNumber = ezlRef;
		apiReq.InitDateTime = "";
		apiReq.KeyName = "";
		apiReq.SecureReadPurseData = secureReadPurseData;
		apiReq.SecurityLevel = "";
		apiReq.Signature = "";
		apiReq.SourceID = sourceId;
		apiReq.SourceType = sourceType;
		apiReq.TransactionAmount = "";
		apiReq.Version = "1";

		SoapObject Request = new SoapObject("http://tempuri.org/",
				"EZL_CEPAS_SERVICE");
		if (nfcm.isProdMode)
			Request = new SoapObject("http://tempuri.org/CommonLayer/",
					"EZL_CEPAS_SERVICE");

		try {

			PropertyInfo pii = new PropertyInfo();
			pii.setName("APIReq");
			pii.setValue(apiReq);
			pii.setType(apiReq.getClass());
			Request.addProperty(pii);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(Request);

			if (nfcm.isProdMode)
				envelope.addMapping("http://tempuri.org/CommonLayer/",
						"APIRequest", new APIRequest().getClass());
			else
				envelope.addMapping("http://tempuri.org/", "APIRequest",
						new APIRequest().getClass());

			String webUrl = "/WebServices/IDS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
					Generic.serverHost("203.0.113.10"), 443, webUrl,
					18000);

			if (nfcm.isProdMode) {
				webUrl = "/WebServices/CEPAS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
				androidHttpTransport = new HttpsTransportSE(Generic.serverHost("203.0.113.20"),
						443, webUrl, 18000);
			}

			androidHttpTransport.debug = true;

			if (nfcm.isProdMode)
				androidHttpTransport
						.call("http://tempuri.org/CommonLayer/EZL_CEPAS_SERVICE",
								envelope);
			else
				androidHttpTransport.call(
						"http://tempuri.org/EZL_CEPAS_SERVICE", envelope);
			
			if(nfcm.isDebug){
				System.out.println("----------------- "+androidHttpTransport.requestDump);
				System.out.println("----------------- "+androidHttpTransport.responseDump);
			}

			

			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			
			String responseCode = response.getPropertyAsString("ResponseCode");
			if ((responseCode == null)
					|| (responseCode.compareToIgnoreCase("20000") != 0))
				exceptionHandler(responseCode);
			
			
			if(nfcm.isDebug){
				System.out.println("AS02R okay with: "+responseCode);
			}
			

		} catch (SocketTimeoutException e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[25], null, 25);
		} catch (NFCMException ex) {
			if (nfcm.isDebug)
				ex.printStackTrace();
			throw ex;
		} catch (Exception e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			apiReq = null;
			apiResp = null;
		}

	}

	/**
	 * Step three: sends can, the first cardChallenge and paymentAmt, and stores the APDU from the
	 * response in ATUAmtCmd.
	 */
	protected void ATUServiceAS03C() throws NFCMException {

		state = STATE_ATU_SERVICE_AS03R;

		apiReq = new APIRequest();
		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateTime = df.format(Calendar.getInstance().getTime());

		apiReq.Can = can;
		apiReq.CardChallenge = cardChallenge;
		apiReq.DateTime = dateTime;
		apiReq.DebitReceiptCryptogram = "";
		apiReq.CreditReceiptCryptogram = "";
		apiReq.DestinationID = AS03R_API;
		apiReq.DestinationType = destinationType;
		apiReq.EncryptionAlgorithm = "";
		apiReq.EZLReferenceNumber = ezlRef;
		apiReq.InitDateTime = "";
		apiReq.KeyName = "";
		apiReq.SecureReadPurseData = "";
		apiReq.SecurityLevel = "";
		apiReq.Signature = "";
		apiReq.SourceID = sourceId;
		apiReq.SourceType = sourceType;
		apiReq.TransactionAmount = Integer.toString(paymentAmt);
		apiReq.Version = "1";

		SoapObject Request = new SoapObject("http://tempuri.org/",
				"EZL_CEPAS_SERVICE");
		if (nfcm.isProdMode)
			Request = new SoapObject("http://tempuri.org/CommonLayer/",
					"EZL_CEPAS_SERVICE");

		try {

			PropertyInfo pii = new PropertyInfo();
			pii.setName("APIReq");
			pii.setValue(apiReq);
			pii.setType(apiReq.getClass());
			Request.addProperty(pii);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(Request);

			if (nfcm.isProdMode)
				envelope.addMapping("http://tempuri.org/CommonLayer/",
						"APIRequest", new APIRequest().getClass());
			else
				envelope.addMapping("http://tempuri.org/", "APIRequest",
						new APIRequest().getClass());

			String webUrl = "/WebServices/IDS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
					Generic.serverHost("203.0.113.10"), 443, webUrl,
					18000);

			if (nfcm.isProdMode) {
				webUrl = "/WebServices/CEPAS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
				androidHttpTransport = new HttpsTransportSE(Generic.serverHost("203.0.113.20"),
						443, webUrl, 18000);
			}

			androidHttpTransport.debug = true;

			if (nfcm.isProdMode)
				androidHttpTransport
						.call("http://tempuri.org/CommonLayer/EZL_CEPAS_SERVICE",
								envelope);
			else
				androidHttpTransport.call(
						"http://tempuri.org/EZL_CEPAS_SERVICE", envelope);
			
			if(nfcm.isDebug){
				System.out.println("----------------- "+androidHttpTransport.requestDump);
				System.out.println("----------------- "+androidHttpTransport.responseDump);
			}

			

			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			
			String responseCode = response.getPropertyAsString("ResponseCode");
			if ((responseCode == null)
					|| (responseCode.compareToIgnoreCase("20000") != 0))
				exceptionHandler(responseCode);

			
			// If the response code passed but no APDU is present, this throws and becomes error
			// 13, so ATUService never sends a null command.
			ATUAmtCmd = response.getPropertyAsString("APDU");
			if (nfcm.isDebug) {
				System.out.println("Atu amount cmd is " + ATUAmtCmd);
				System.out.println("init Datetime is " + initDatetime);
			}
			
			

		} catch (SocketTimeoutException e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[25], null, 25);
		} catch (NFCMException ex) {
			if (nfcm.isDebug)
				ex.printStackTrace();
			throw ex;
		} catch (Exception e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			apiReq = null;
			apiResp = null;
		}

	}

	/**
	 * Step four: reports the card's answer to the amount command in CreditReceiptCryptogram. This
	 * may be the 48-character zero-padded form when the status word was not 9000.
	 */
	protected void ATUServiceAS04C() throws NFCMException {

		state = STATE_ATU_SERVICE_AS04R;

		apiReq = new APIRequest();
		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateTime = df.format(Calendar.getInstance().getTime());

		apiReq.Can = can;
		apiReq.CardChallenge = "";
		apiReq.DateTime = dateTime;
		apiReq.DebitReceiptCryptogram = "";
		apiReq.CreditReceiptCryptogram = ATUAmtCmdReceipt;
		apiReq.DestinationID = AS04R_API;
		apiReq.DestinationType = destinationType;
		apiReq.EncryptionAlgorithm = "";
		apiReq.EZLReferenceNumber = ezlRef;
		apiReq.InitDateTime = "";
		apiReq.KeyName = "";
		apiReq.SecureReadPurseData = "";
		apiReq.SecurityLevel = "";
		apiReq.Signature = "";
		apiReq.SourceID = sourceId;
		apiReq.SourceType = sourceType;
		apiReq.TransactionAmount = Integer.toString(paymentAmt);
		apiReq.Version = "1";

		SoapObject Request = new SoapObject("http://tempuri.org/",
				"EZL_CEPAS_SERVICE");
		if (nfcm.isProdMode)
			Request = new SoapObject("http://tempuri.org/CommonLayer/",
					"EZL_CEPAS_SERVICE");

		try {

			PropertyInfo pii = new PropertyInfo();
			pii.setName("APIReq");
			pii.setValue(apiReq);
			pii.setType(apiReq.getClass());
			Request.addProperty(pii);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(Request);

			if (nfcm.isProdMode)
				envelope.addMapping("http://tempuri.org/CommonLayer/",
						"APIRequest", new APIRequest().getClass());
			else
				envelope.addMapping("http://tempuri.org/", "APIRequest",
						new APIRequest().getClass());

			String webUrl = "/WebServices/IDS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
					Generic.serverHost("203.0.113.10"), 443, webUrl,
					18000);

			if (nfcm.isProdMode) {
				webUrl = "/WebServices/CEPAS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
				androidHttpTransport = new HttpsTransportSE(Generic.serverHost("203.0.113.20"),
						443, webUrl, 18000);
			}

			androidHttpTransport.debug = true;

			if (nfcm.isProdMode)
				androidHttpTransport
						.call("http://tempuri.org/CommonLayer/EZL_CEPAS_SERVICE",
								envelope);
			else
				androidHttpTransport.call(
						"http://tempuri.org/EZL_CEPAS_SERVICE", envelope);
			
			if(nfcm.isDebug){
				System.out.println("----------------- "+androidHttpTransport.requestDump);
				System.out.println("----------------- "+androidHttpTransport.responseDump);
			}

			

			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			
			String responseCode = response.getPropertyAsString("ResponseCode");
			if ((responseCode == null)
					|| (responseCode.compareToIgnoreCase("20000") != 0))
				exceptionHandler(responseCode);

			

		} catch (SocketTimeoutException e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[25], null, 25);
		} catch (NFCMException ex) {
			if (nfcm.isDebug)
				ex.printStackTrace();
			throw ex;
		} catch (Exception e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			apiReq = null;
			apiResp = null;
		}

	}

	/**
	 * Step five: sends the fresh challenge read after step four and stores the returned APDU in
	 * ATUActivateCmd. TransactionAmount is left empty.
	 */
	protected void ATUServiceAS05C() throws NFCMException {

		state = STATE_ATU_SERVICE_AS05R;

		apiReq = new APIRequest();
		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateTime = df.format(Calendar.getInstance().getTime());

		apiReq.Can = can;
		apiReq.CardChallenge = cardChallenge;
		apiReq.DateTime = dateTime;
		apiReq.DebitReceiptCryptogram = "";
		apiReq.CreditReceiptCryptogram = "";
		apiReq.DestinationID = AS05R_API;
		apiReq.DestinationType = destinationType;
		apiReq.EncryptionAlgorithm = "";
		apiReq.EZLReferenceNumber = ezlRef;
		apiReq.InitDateTime = "";
		apiReq.KeyName = "";
		apiReq.SecureReadPurseData = "";
		apiReq.SecurityLevel = "";
		apiReq.Signature = "";
		apiReq.SourceID = sourceId;
		apiReq.SourceType = sourceType;
		apiReq.TransactionAmount = "";
		apiReq.Version = "1";

		SoapObject Request = new SoapObject("http://tempuri.org/",
				"EZL_CEPAS_SERVICE");
		if (nfcm.isProdMode)
			Request = new SoapObject("http://tempuri.org/CommonLayer/",
					"EZL_CEPAS_SERVICE");

		try {

			PropertyInfo pii = new PropertyInfo();
			pii.setName("APIReq");
			pii.setValue(apiReq);
			pii.setType(apiReq.getClass());
			Request.addProperty(pii);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(Request);

			if (nfcm.isProdMode)
				envelope.addMapping("http://tempuri.org/CommonLayer/",
						"APIRequest", new APIRequest().getClass());
			else
				envelope.addMapping("http://tempuri.org/", "APIRequest",
						new APIRequest().getClass());

			String webUrl = "/WebServices/IDS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
					Generic.serverHost("203.0.113.10"), 443, webUrl,
					18000);

			if (nfcm.isProdMode) {
				webUrl = "/WebServices/CEPAS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
				androidHttpTransport = new HttpsTransportSE(Generic.serverHost("203.0.113.20"),
						443, webUrl, 18000);
			}

			androidHttpTransport.debug = true;

			if (nfcm.isProdMode)
				androidHttpTransport
						.call("http://tempuri.org/CommonLayer/EZL_CEPAS_SERVICE",
								envelope);
			else
				androidHttpTransport.call(
						"http://tempuri.org/EZL_CEPAS_SERVICE", envelope);
			
			if(nfcm.isDebug){
				System.out.println("----------------- "+androidHttpTransport.requestDump);
				System.out.println("----------------- "+androidHttpTransport.responseDump);
			}

			

			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			
			String responseCode = response.getPropertyAsString("ResponseCode");
			if ((responseCode == null)
					|| (responseCode.compareToIgnoreCase("20000") != 0))
				exceptionHandler(responseCode);

			
			ATUActivateCmd = response.getPropertyAsString("APDU");
			if (nfcm.isDebug) {
				System.out.println("Atu activate cmd is " + ATUActivateCmd);
			}
			
			
		} catch (SocketTimeoutException e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[25], null, 25);
		} catch (NFCMException ex) {
			if (nfcm.isDebug)
				ex.printStackTrace();
			throw ex;
		} catch (Exception e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			apiReq = null;
			apiResp = null;
		}

	}
	/**
	 * Step six: reports ATUActivateCmdReceipt in CreditReceiptCryptogram together with paymentAmt.
	 * Only the response code is checked.
	 */
	protected void ATUServiceAS06C() throws NFCMException {

		state = STATE_ATU_SERVICE_AS06R;

		apiReq = new APIRequest();
		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateTime = df.format(Calendar.getInstance().getTime());

		apiReq.Can = can;
		apiReq.CardChallenge = "";
		apiReq.DateTime = dateTime;
		apiReq.DebitReceiptCryptogram = "";
		apiReq.CreditReceiptCryptogram = ATUActivateCmdReceipt;
		apiReq.DestinationID = AS06R_API;
		apiReq.DestinationType = destinationType;
		apiReq.EncryptionAlgorithm = "";
		apiReq.EZLReferenceNumber = ezlRef;
		apiReq.InitDateTime = "";
		apiReq.KeyName = "";
		apiReq.SecureReadPurseData = "";
		apiReq.SecurityLevel = "";
		apiReq.Signature = "";
		apiReq.SourceID = sourceId;
		apiReq.SourceType = sourceType;
		apiReq.TransactionAmount = Integer.toString(paymentAmt);
		apiReq.Version = "1";

		SoapObject Request = new SoapObject("http://tempuri.org/",
				"EZL_CEPAS_SERVICE");
		if (nfcm.isProdMode)
			Request = new SoapObject("http://tempuri.org/CommonLayer/",
					"EZL_CEPAS_SERVICE");

		try {

			PropertyInfo pii = new PropertyInfo();
			pii.setName("APIReq");
			pii.setValue(apiReq);
			pii.setType(apiReq.getClass());
			Request.addProperty(pii);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(Request);

			if (nfcm.isProdMode)
				envelope.addMapping("http://tempuri.org/CommonLayer/",
						"APIRequest", new APIRequest().getClass());
			else
				envelope.addMapping("http://tempuri.org/", "APIRequest",
						new APIRequest().getClass());

			String webUrl = "/WebServices/IDS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(
					Generic.serverHost("203.0.113.10"), 443, webUrl,
					18000);

			if (nfcm.isProdMode) {
				webUrl = "/WebServices/CEPAS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
				androidHttpTransport = new HttpsTransportSE(Generic.serverHost("203.0.113.20"),
						443, webUrl, 18000);
			}

			androidHttpTransport.debug = true;

			if (nfcm.isProdMode)
				androidHttpTransport
						.call("http://tempuri.org/CommonLayer/EZL_CEPAS_SERVICE",
								envelope);
			else
				androidHttpTransport.call(
						"http://tempuri.org/EZL_CEPAS_SERVICE", envelope);
			
			if(nfcm.isDebug){
				System.out.println("----------------- "+androidHttpTransport.requestDump);
				System.out.println("----------------- "+androidHttpTransport.responseDump);
			}

			

			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			
			String responseCode = response.getPropertyAsString("ResponseCode");
			if ((responseCode == null)
					|| (responseCode.compareToIgnoreCase("20000") != 0))
				exceptionHandler(responseCode);

			

		} catch (SocketTimeoutException e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[25], null, 25);
		} catch (NFCMException ex) {
			if (nfcm.isDebug)
				ex.printStackTrace();
			throw ex;
		} catch (Exception e) {
			if (nfcm.isDebug)
				e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			apiReq = null;
			apiResp = null;
		}

	}
	
	/**
	 * Parses a two-character hex byte and tests bit 0x02. For example, "03" gives 3 & 2 = 2, so
	 * the result is true; "01" gives 0, so the result is false. Non-hex input throws
	 * NumberFormatException.
	 */
	public boolean isALEnable(String purseStatus){
		
		byte purseByte =(byte)Integer.parseInt(purseStatus, 16); 
		byte temp = (byte)(purseByte&0x02); 
		
		if(temp !=0)
			return true;
		else
			return false;	
	}
	
	/**
	 * Wraps ATUService so it can run as a Callable under LongTaskProcessor, using the nfcm and ref
	 * given at construction.
	 */
	class AtuTask implements Callable<String> {

		EzlNFCManager nfcm;
		String result;
		String ref;

		AtuTask(EzlNFCManager nfcm, String ref) {
			this.nfcm = nfcm;
			this.ref = ref;
		}

		@Override
		public String call() throws NFCMException {
			
			if (nfcm.isDebug)
				Log.d("ATU_TASK", "Task started...");
			
			result = "no result";

			// An NFCMException thrown by any step passes straight out of call().
			ATUService(ref);			

			if (nfcm.isDebug)
				Log.d("ATU_TASK", "Task end...");

			return result;
		}
	}

	/**
	 * Maps the service response code to an NFCMException: 44107, 44207, 44108, 44109 and 50000 map
	 * to errors 51 to 55 in that order, and null or any other code maps to 13. The method never
	 * returns normally.
	 */
	public void exceptionHandler(String responseCode) throws NFCMException {

		if (responseCode == null)
			throw new NFCMException(NFCMException.desc[13], null, 13);
		if (responseCode.compareToIgnoreCase("44107") == 0)
			throw new NFCMException(NFCMException.desc[51], null, 51);
		if (responseCode.compareToIgnoreCase("44207") == 0)
			throw new NFCMException(NFCMException.desc[52], null, 52);
		if (responseCode.compareToIgnoreCase("44108") == 0)
			throw new NFCMException(NFCMException.desc[53], null, 53);
		if (responseCode.compareToIgnoreCase("44109") == 0)
			throw new NFCMException(NFCMException.desc[54], null, 54);
		if (responseCode.compareToIgnoreCase("50000") == 0)
			throw new NFCMException(NFCMException.desc[55], null, 55);
		// Reached for any unlisted code, including "20000" if a caller passes it.
		throw new NFCMException(NFCMException.desc[13], null, 13);
	}

}
