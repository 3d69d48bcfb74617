/*
 * Looks up a debit transaction by its six-character quick reference through a SOAP 1.1 call over
 * HTTPS and copies the reply fields into one MMTransaction held by the handler. startQueryTxn
 * wraps the call in a QueryTxnTask run by LongTaskProcessor, and that task calls queryTxnService,
 * which builds the request, sends it and checks the ResponseCode. The reply is read from the raw
 * response XML by getProperty, a plain text search on tag names, not from the parsed SoapObjects.
 * Every failure reaches the caller as an NFCMException with a numeric code.
 */
package com.talritix.nfc;

import android.util.Log;


import com.talritix.nfc.ws.ofts_payment.FT06Q_InputCommon;
import com.talritix.nfc.ws.ofts_payment.FT06Q_InputData;
import com.talritix.nfc.ws.ofts_payment.MMTransaction;
import com.talritix.nfc.ws.ofts_payment.Request_FT06QCheckTransactionDetails;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class WSTxnInfoHandler extends WSPaymentHandler { 
	static final String LOG_TAG = "WSTxnInfoHandler";
	String SOAP_ACTION = "http://payments.example/webservices/FT06Q_CheckTransactionDetails";	
	String METHOD_NAME = "FT06Q_CheckTransactionDetails";
	String NAMESPACE = "http://payments.example/webservices/";
	String URL = Generic.serverHost("203.0.113.10");
	String fIlex = "/WebServices/FTS/WSOFTS_SVC/WSOFTS_SVC.asmx";
	/**
	 * Created once per handler and refilled by each query, so a second query overwrites the fields
	 * the caller got from the first one.
	 */
	MMTransaction mmTxn;
	static final int EZL_QUICK_REFERENCE_LENGTH = 6;
	
	public WSTxnInfoHandler(EzlNFCManager nfcm) {
		super(nfcm);
		mmTxn = new MMTransaction();
	}

	/**
	 * Runs the query through LongTaskProcessor with a 30000 argument and reports progress 0 before
	 * and 100 after. When LongTask returns true, the query is failed with code 5. An NFCMException
	 * raised inside is passed on unchanged, and any other exception becomes code 13.
	 */
	public MMTransaction startQueryTxn(String ref, String imei) throws NFCMException {
		LongTaskProcessor ltp = new LongTaskProcessor();
		try {
			setProgress(0);
			
			QueryTxnTask queryTask = new QueryTxnTask(nfcm, ref, imei);
			StringBuilder qResult = new StringBuilder();
			if (ltp.LongTask(queryTask, 30000, qResult)) {
				throw new NFCMException(NFCMException.desc[5], null, 5);
			}
			if (nfcm.isDebug)
				Log.d(LOG_TAG, "Query payment txn task is okay");
		} catch (NFCMException e) {
			if (nfcm.isDebug) {
				e.printStackTrace();
				Log.d(LOG_TAG, "NFCMException: "
						+ e.getDesc(e.getErrorCode()));
			}
			throw e;
		} catch (Exception e) {
			if (nfcm.isDebug) {
				e.printStackTrace();
				Log.d(LOG_TAG, "Exception: " + e.getMessage());
			}
			throw new NFCMException(NFCMException.desc[13], null, 13);
		}
		setProgress(100);
	
		return mmTxn;
	}
	
	/**
	 * WS: Query for a debit transaction.
	 *
	 * @param quickRef quick reference number, 6 characters, required
	 * @param IMEI  can be null, sent as an empty source id then
	 * @return MMTransaction object filled with:
	 *   1. Transaction amount in SGD, amountSgd
	 *   2. ezlRef
	 *   3. reqRef
	 *   4. reqID
	 *   5. Transaction type, trnType
	 *   6. Merchant category code, mcc
	 *   7. Amount of the transaction in its original currency, amtInOriginalCur
	 *   8. Currency code, currency
	 */
	public MMTransaction queryTxnService(String quickRef, String IMEI) throws NFCMException {
		// A null reference, or one whose length is not exactly 6, fails with code 45 before any
		// network work.
		if (quickRef == null || 
		    quickRef.length() != EZL_QUICK_REFERENCE_LENGTH) 
			throw new NFCMException(NFCMException.desc[45], null, 45);
		
		FT06Q_InputCommon inputCommon = new FT06Q_InputCommon();
		FT06Q_InputData inputData = new FT06Q_InputData();
		DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String dateTime = df.format(Calendar.getInstance().getTime()); 
		
		inputCommon.dateTime = dateTime;
		inputCommon.destinationId = "";
		inputCommon.destinationType = "6001";
		inputCommon.encryptionAlgorithm = "";
		inputCommon.keyName = "";
		inputCommon.securityLevel = "";
		inputCommon.signature = "";
		// A null IMEI is sent as an empty sourceId, so the request never carries a null field.
		if (IMEI == null)
			inputCommon.sourceId = "";
		else
			inputCommon.sourceId = IMEI;
		inputCommon.sourceType = "1100";
		inputCommon.version = "1";
		
		inputData.ezlQuickRef = quickRef;
		inputData.trnType = "DT";
		inputData.reqRef = "";
		inputData.ezlRef = "";
		inputData.RFU1 = "";
		inputData.RFU2 = "";
		
		Request_FT06QCheckTransactionDetails apiReq = new Request_FT06QCheckTransactionDetails();
		apiReq.inputCommon = inputCommon;
		apiReq.inputData = inputData;
		
		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
		try {
			PropertyInfo pii = new PropertyInfo();
			pii.setName("Request_F06QcheckTransaction");
			pii.setValue(apiReq);
			pii.setType(apiReq.getClass());
			Request.addProperty(pii);
			
			// SOAP 1.1 envelope
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			// Sets the ksoap2 option for .NET services, which is needed to talk to the .asmx
			// endpoint named in fIlex.
			envelope.dotNet = true;
	        envelope.setOutputSoapObject(Request);
	        // Maps these classes to their type names in NAMESPACE so ksoap2 can write the nested
	        // request objects into the envelope.
	        envelope.addMapping(NAMESPACE, "Request_FT06QCheckTransactionDetails", new Request_FT06QCheckTransactionDetails().getClass());
	        envelope.addMapping(NAMESPACE, "FT06Q_InputCommon", new FT06Q_InputCommon().getClass());
	        envelope.addMapping(NAMESPACE, "FT06Q_InputData", new FT06Q_InputData().getClass());

			// Uses port 443 and an 18000 ms timeout. A timeout surfaces as SocketTimeoutException,
			// which the catch below turns into code 13.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, ""+fIlex, 18000);
            // ksoap2 fills responseDump only when debug is true. The field parsing below reads
            // that dump, so turning this off would leave it null and every reply would fail.
            androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			System.out.println("----------------- "+androidHttpTransport.requestDump);
			System.out.println("----------------- "+androidHttpTransport.responseDump);
			String dump = androidHttpTransport.responseDump;
			SoapObject response = (SoapObject)envelope.getResponse();
			SoapObject bodyIn = (SoapObject)envelope.bodyIn;
			
			// A missing ResponseCode comes back as an empty string, not null, so it falls through
			// to the last branch and gives code 13. Only "20000" lets the fields be read; 42500,
			// 42011 and 42010 map to codes 47, 48 and 49.
			String responseCode = this.getProperty(dump, "ResponseCode");
			if(responseCode == null || responseCode.compareToIgnoreCase("42500") == 0){
				throw new NFCMException(NFCMException.desc[47],null, 47);
			}else if(responseCode == null || responseCode.compareToIgnoreCase("42011") == 0){ 
				throw new NFCMException(NFCMException.desc[48],null, 48);
			}else if(responseCode == null || responseCode.compareToIgnoreCase("42010") == 0){ 
				throw new NFCMException(NFCMException.desc[49],null, 49);
			}else if(responseCode == null || responseCode.compareToIgnoreCase("20000") != 0){ 
				throw new NFCMException(NFCMException.desc[13],null, 13);
			}
			
			// Each value is read by tag name from the raw dump. A tag that is absent or empty
			// yields "", so these fields are never null after a successful reply.
			mmTxn.amountSgd = this.getProperty(dump, "trnAmountSgd");
			mmTxn.ezlRef = this.getProperty(dump, "ezlRef");
			mmTxn.reqRef = this.getProperty(dump, "reqRef");
			mmTxn.reqID = this.getProperty(dump, "reqID");
			mmTxn.trnType = this.getProperty(dump, "trnType");
			mmTxn.mcc = this.getProperty(dump, "mcc");
			mmTxn.amtInOriginalCur = this.getProperty(dump, "trnAmount");
			mmTxn.currency = this.getProperty(dump, "currency");
			if(nfcm.isDebug) {
				System.out.println("trnAmountSgd is: " + mmTxn.amountSgd);
				System.out.println("ezlRef is: " + mmTxn.ezlRef);
				System.out.println("reqRef is: " + mmTxn.reqRef);
				System.out.println("reqID is: " + mmTxn.reqID);
				System.out.println("trnType is: " + mmTxn.trnType);
				System.out.println("mcc: " + mmTxn.mcc);
				System.out.println("amtInOriginalCur is: " + mmTxn.amtInOriginalCur);
				System.out.println("currency is: " + mmTxn.currency);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null, 13);
		}catch (NFCMException e) {
			e.printStackTrace();
			throw e;
		}	catch (Exception e) {
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null, 13);
		}
		return mmTxn;
	}

	/**
	 * Returns the trimmed text of the first occurrence of tag in the dump, or "" when it is
	 * missing. For example, with "<mcc>5411</mcc>", start is 0 + 5 = 5 and end is 9, which gives
	 * "5411". The first match is used even when the tag appears more than once.
	 */
	String getProperty(String envelopDump, String tag) {
		String strOpt1 = "<"+tag+">";
		String strClos1 = "</"+tag+">";
		String strOpt2 = "<"+tag+"><string>";
		String strClos2 = "</string></"+tag+">";
		String result="";
		
		// An empty element written as <tag><string /> returns "" before any index arithmetic is
		// done.
		if(envelopDump.indexOf("<"+tag+"><string />") != -1){
			result = "";
		}else{
			int start = -1, end = -1;
			// When the value is wrapped in <string>, the inner wrapper is skipped so that only the
			// text inside it is returned.
			if(envelopDump.indexOf(strOpt2)  == -1){
				start = envelopDump.indexOf(strOpt1) + strOpt1.length();
				end = envelopDump.indexOf(strClos1);
			}else{
				start = envelopDump.indexOf(strOpt2) + strOpt2.length();
				end = envelopDump.indexOf(strClos2);
			}
			// When the opening tag is not found, indexOf gives -1, so start is -1 +
			// strOpt1.length(). Subtracting that length gives back -1, and this test then returns
			// "" instead of cutting the string at a wrong position.
			if(start - strOpt1.length() != -1 && end != -1){
				result = envelopDump.substring(start, end);
				result = result.trim();
			}
		}
		return result;
	}

	/**
	 * Adapts queryTxnService to a Callable so LongTaskProcessor can run it. The real output is the
	 * shared mmTxn, not the returned string.
	 */
	class QueryTxnTask implements Callable<String> {
		String imei, ezlRef, result;
		EzlNFCManager nfcm;

		QueryTxnTask(EzlNFCManager nfcm, String ezlRef, String imei) {
			this.nfcm = nfcm;
			this.ezlRef = ezlRef;
			this.imei = imei;
		}

		@Override
		public String call() throws NFCMException {
			if (nfcm.isDebug)
				Log.d("QueryTxnTask", "Task started...");

			result = "no result";
			// Passes on any NFCMException from the service. Its return value is dropped because
			// the enclosing handler's mmTxn already holds the result.
			queryTxnService(ezlRef, imei);

			if (nfcm.isDebug)
				Log.d("QueryTxnTask", "Task end...");
			return result;
		}
	}

}
