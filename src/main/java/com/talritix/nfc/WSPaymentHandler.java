/*
 * Runs a card payment as a fixed chain of four SOAP requests interleaved with secure-element
 * commands. startPaymentService opens the card, takes the can from a purse read and runs
 * paymentService through PayTask and LongTaskProcessor. paymentService gets a card challenge,
 * calls paymentServiceEZ00Q, runs the secure-read APDU it returns, calls EZ01Q and EZ02Q, sends
 * the debit APDU from EZ02Q and reports the receipt with EZ03Q. The steps pass data through
 * instance fields, so each depends on the ones before it, and startPaymentService clears those
 * fields and closes the card when it ends.
 */
package com.talritix.nfc;

import android.util.Log;

import com.talritix.nfc.ws.cepas_common.APIRequest;
import com.talritix.nfc.ws.cepas_common.APIResponse;
import com.talritix.nfc.ws.cepas_common.EZL_CEPAS_SERVICE;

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
 * All per-payment data sits in instance fields shared by the steps, so one instance can run only
 * one payment at a time.
 */
public class WSPaymentHandler extends WSTopupHandler
{
    static final String LOG_TAG = "WSPaymentHandler";
    final String SOAP_ACTION = "http://tempuri.org/EZL_CEPAS_SERVICE";
    final String METHOD_NAME = "EZL_CEPAS_SERVICE";
    final String NAMESPACE = "http://tempuri.org/";
    /**
     * Host used by every step's HttpsTransportSE, together with fIlex as the service path on port
     * 443.
     */
    final String URL = Generic.serverHost("203.0.113.10");
    final String fIlex = "/WebServices/IDS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
    // production URL
    final String SOAP_ACTION_PROD = "http://tempuri.org/CommonLayer/EZL_CEPAS_SERVICE";
    final String METHOD_NAME_PROD = "EZL_CEPAS_SERVICE";
    final String NAMESPACE_PROD = "http://tempuri.org/CommonLayer/";
    final String URL_PROD = Generic.serverHost("203.0.113.11");
    final String fIlex_PROD = "/WebServices/CEPAS/CEPAS_CMNL_SVC/CEPAS_CMNL_SVC.asmx";
    /**
     * DestinationID values for the later steps: EZ01Q, EZ02Q and EZ03Q send EZ01_API to EZ03_API,
     * while EZ00Q sends destinationId, which holds the same string as EZ00_API.
     */
    static final String EZ00_API = "70";
    static final String EZ01_API = "71";
    static final String EZ02_API = "72";
    static final String EZ03_API = "73";

    /**
     * Step markers stored in state at the start of each paymentServiceEZ0xQ call, in the order 0
     * to 3 in which paymentService runs them.
     */
    static final int STATE_PAYMENT_SERVICE_EZ00Q = 0;
    static final int STATE_PAYMENT_SERVICE_EZ01Q = 1;
    static final int STATE_PAYMENT_SERVICE_EZ02Q = 2;
    static final int STATE_PAYMENT_SERVICE_EZ03Q = 3;

    /**
     * Holds the last step entered; startPaymentService's cleanup does not reset it.
     */
    int state = STATE_PAYMENT_SERVICE_EZ00Q;

    EZL_CEPAS_SERVICE cepasService;

    /**
     * Set true only when the card answers the debit command with status 9000;
     * startPaymentService's catch reads it and its finally block resets it to false.
     */
    boolean isPayDone = false;
    /**
     * Sixteen hex digits cut from the purse read in startPaymentService and sent in every request.
     */
    String can = null;
    String cardChallenge = null;
    String ezlRef = null;
    int paymentAmt = 0;
    /**
     * Hex APDU strings returned by EZ00Q and EZ02Q, converted back to bytes before they are sent
     * to the card.
     */
    String secureReadCmd = null;
    String debitCmd = null;
    /**
     * Returned by EZ00Q and echoed back in EZ01Q, EZ02Q and EZ03Q.
     */
    String initDatetime = null;
    /**
     * Card responses in hex with the last two bytes removed (for debitReceipt only on a 9000
     * answer); sent to the service in EZ01Q and EZ03Q.
     */
    String secureReadPurseData = null;
    String debitReceipt = null;

    /**
     * Request being built by the current step; each step's finally block sets both back to null.
     */
    APIRequest apiReq = null;
    APIResponse apiResp = null;

/*------------------------------------------------------------
 // fields for ws paymentService API
 //------------------------------------------------------------ */
    final String sourceType = "1000";
    /**
     * Fixed source and destination identifiers copied into every request.
     */
    final String sourceId = "999999";
    final String destinationType = "7003";
    final String destinationId = "70";

    public WSPaymentHandler(EzlNFCManager nfcm)
    {
        super(nfcm);
    }

/*------------------------------------------------------------
 // startPaymentService() to pay from talritix card
 //------------------------------------------------------------ */

    public void startPaymentService(String ref, int amt) throws NFCMException
    {
        LongTaskProcessor ltp = new LongTaskProcessor();
        try
        {
/*------------
            // open card connection and send get purse data
            //------------ */
            setProgress(0);
            // The channel is opened inside the try, so the finally block closes it whether the
            // payment succeeds, fails or LongTask reports an error.
            nfcm.se.cardOpen();
            if (nfcm.isDebug) Log.d(LOG_TAG, "uicc is opened");

/*------------
            // check card available
            //------------ */
            if (!nfcm.se.isCardAvailable())
            {
                Log.e(LOG_TAG, NFCMException.desc[1]);
                throw new NFCMException(NFCMException.desc[1], null, 1);
            }
/*------------
            // read purse data, the can is taken from it
            //------------ */
            byte[] readPurseRsp = nfcm.se.readPurse();
            // 62 bytes become 124 hex characters, so the substring(16, 32) below stays in range;
            // shorter responses raise error 24.
            if (readPurseRsp.length < 62)
            {
                Log.e(LOG_TAG, "wrong  read purse data");
                throw new NFCMException(NFCMException.desc[24], null, 24);
            }
/*------------
             // reject empty purse data
             //------------ */
            String readPurseRspStr = getHexString(readPurseRsp);
            // Eighteen zero hex digits are the first nine bytes of the response; a purse starting
            // with all zero bytes is rejected with error 24.
            if (readPurseRspStr.toString().startsWith("000000000000000000"))
            {
                Log.e(LOG_TAG, NFCMException.desc[24]);
                throw new NFCMException(NFCMException.desc[24], null, 24);
            }
            if (nfcm.isDebug) Log.d(LOG_TAG, "read purse rsp: " + readPurseRspStr);

            // Hex characters 16 to 31, that is bytes 8 to 15 of the response, give the 16-digit
            // can that paymentService requires.
            can = readPurseRspStr.substring(16, 32);
            Log.i(LOG_TAG, "can is " + can);

/*------------
                // invoke long task - paymentService()
                //------------ */
            PayTask payTask = new PayTask(nfcm, ref, amt);
            StringBuilder otaResult = new StringBuilder();
            // A true return from LongTask is turned into error 5; a false return lets the method
            // finish normally.
            if (ltp.LongTask(payTask, 30000, otaResult))
            {
                throw new NFCMException(NFCMException.desc[5],
                        null, 5);
            } else
            {
                if (nfcm.isDebug) Log.d(LOG_TAG, "pay task is okay");
            }
        }
        catch (NFCMException e)
        {
            if (nfcm.isDebug)
            {
                e.printStackTrace();
                Log.d(LOG_TAG, "NFCMException: " + e.getDesc(e.getErrorCode()));
            }
            if (isPayDone)
            { // card already debited, errors after that are not reported
                return;
            }
            else
            {
                throw e;
            }
        }
        catch (Exception e)
        {
            if (nfcm.isDebug)
            {
                e.printStackTrace();
                Log.d(LOG_TAG, "Exception: " + e.getMessage());
            }
            // Any other exception, including runtime failures from the card calls, becomes error
            // 13.
            throw new NFCMException(NFCMException.desc[13], null, 13);
        }
        finally
        {
/*------------
        // close card connection
        //------------ */
            if (nfcm.isDebug) Log.d(LOG_TAG, "se channel is closed");
            // Clearing the shared fields here keeps data from one payment out of the next; state
            // is left as it was.
            nfcm.se.cardClose();
            can = null;
            cardChallenge = null;
            ezlRef = null;
            paymentAmt = 0;
            debitCmd = null;
            secureReadCmd = null;
            secureReadPurseData = null;
            initDatetime = null;
            debitReceipt = null;
            isPayDone = false;
        }
    }

/*------------------------------------------------------------
 // paymentService()
 //------------------------------------------------------------ */

    public void paymentService(String ref, int amt) throws NFCMException
    {
        // Stored in fields because the four service steps read them from there rather than from
        // parameters.
        ezlRef = ref;
        paymentAmt = amt;
        setProgress(3);
/*------------
        // check secure element
        //------------ */
        if (nfcm.se == null)
            throw new NFCMException(NFCMException.desc[20], null,
                    20);
/*
------------
        // get challenge
        //------------ */
        if (nfcm.isDebug) Log.d(LOG_TAG, "=============Get Challenge============");
        // The response must have at least 8 bytes; its last two bytes are cut off below, so a
        // 10-byte answer leaves 16 hex digits as the challenge.
        byte[] getChallengeRsp = nfcm.se.getChallenge();
        if (getChallengeRsp == null || getChallengeRsp.length < 8)
            throw new NFCMException(NFCMException.desc[24], null,
                    24);
        cardChallenge = getHexString(getChallengeRsp);
        cardChallenge = cardChallenge.substring(0, cardChallenge.length()-4);
        if (nfcm.isDebug) Log.d(LOG_TAG, "getChallengeRsp=" + cardChallenge);
/*
------------
        // all request fields must be set before calling the service
        //------------ */
        if (can == null || cardChallenge == null || ezlRef == null || paymentAmt == 0)
        {
            throw new NFCMException(NFCMException.desc[45], null,
                    45);
        }
/*
------------
        // EZL_WS 70
            ------------ */
        paymentServiceEZ00Q();
        setProgress(25);
/*
------------
        // secure read purse, get secure read purse data
            ------------ */
        byte[] secureReadRsp = nfcm.se.secureReadPurse(hexStringToByteArray(secureReadCmd));
        if (secureReadRsp == null || secureReadRsp.length < 81)
        {
            throw new NFCMException(NFCMException.desc[24], null,
                    24);
        }
        secureReadPurseData = getHexString(secureReadRsp);
        // Drops the last four hex digits, the final two bytes, so only the purse data goes into
        // the EZ01Q request.
        secureReadPurseData = secureReadPurseData.substring(0, secureReadPurseData.length()-4);

        if (nfcm.isDebug) Log.d(LOG_TAG, "secure read purse data :" + secureReadPurseData);

        // EZ01Q passes the secure purse data and EZ02Q then returns debitCmd, so the two calls
        // must stay in this order.
        paymentServiceEZ01Q();
        setProgress(50);
        paymentServiceEZ02Q();
/*
------------
        // send debit command, get receipt
            //------------ */
        System.out.println("=====" + debitCmd + "==========");
        // This is the card command whose 9000 answer sets isPayDone; debitCmd must already hold
        // the APDU from EZ02Q.
        byte[] debitCmpRsp = nfcm.se.sendAPDU(hexStringToByteArray(debitCmd));
        // At least two bytes are needed so the last four hex digits can be read as the status
        // word.
        if (debitCmpRsp == null || debitCmpRsp.length < 2)
        {
            throw new NFCMException(NFCMException.desc[24], null,
                    24);
        }
        debitReceipt = getHexString(debitCmpRsp);
        if (nfcm.isDebug) Log.d(LOG_TAG, "debit command response is :" + debitReceipt);
        String statusWord = debitReceipt.substring(debitReceipt.length() - 4);
        // On 9000 the status word is stripped and the rest is the receipt; any other status is
        // sent on as a fixed run of zero digits ending in that status word, so EZ03Q always
        // receives a receipt value.
        if (statusWord.compareToIgnoreCase("9000") == 0)
        {
            debitReceipt = debitReceipt.substring(0, debitReceipt.length() - 4);
            isPayDone = true;
        } else
        {
            debitReceipt = "00000000000000000000000000000000000000000000" + statusWord;
            isPayDone = false;
        }
        if (nfcm.isDebug) Log.d(LOG_TAG, "debit receipt is :" + debitReceipt);
        setProgress(75);
/*
        // call paymentServiceEZ03Q() to complete talritix payment
        //------------ */
        paymentServiceEZ03Q();
        setProgress(100);
    }

    /*
     * ##############################################################################
     * web service steps
     * ##############################################################################
     */
    protected void paymentServiceEZ00Q() throws NFCMException
    {
        // Builds the first request: can, challenge, amount and reference are filled, while purse
        // data, init time, receipts and signature stay empty.
        state = STATE_PAYMENT_SERVICE_EZ00Q;
        apiReq = new APIRequest();
        // Gives an 8-digit date, a space and a 24-hour time, taken from the device clock in its
        // default time zone.
        DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String dateTime = df.format(Calendar.getInstance().getTime());
        apiReq.Can = can;
        apiReq.CardChallenge = cardChallenge;
        apiReq.DateTime = dateTime;
        apiReq.DebitReceiptCryptogram = "";
        apiReq.CreditReceiptCryptogram = "";
        apiReq.DestinationID = destinationId;
        apiReq.DestinationType = this.destinationType;
        apiReq.EncryptionAlgorithm = "";
        apiReq.EZLReferenceNumber = ezlRef;
        apiReq.InitDateTime = "";
        apiReq.KeyName = "";
        apiReq.SecureReadPurseData = "";
        apiReq.SecurityLevel = "";
        apiReq.Signature = "";
        apiReq.SourceID = sourceId;
        apiReq.SourceType = sourceType;
        // Amount is sent as a decimal string, so 150 becomes "150".
        apiReq.TransactionAmount = Integer.toString(paymentAmt);
        apiReq.Version = "1";
        // The whole request object travels as one property named APIReq of the service method.
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        APIRequest bar = apiReq;

        try
        {
            PropertyInfo pi = new PropertyInfo();
            pi.setName("APIReq");
            pi.setValue(bar);
            pi.setType(bar.getClass());
            Request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet and the APIRequest mapping let ksoap2 serialize the request object in the
            // form the .asmx service reads.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            envelope.addMapping(NAMESPACE, "APIRequest", new APIRequest().getClass());

            // Port 443 with an 18000 ms timeout; a timeout surfaces as SocketTimeoutException and
            // becomes error 25.
            HttpsTransportSE  androidHttpTransport = new HttpsTransportSE(URL, 443, fIlex, 18000);
	    
		// debug keeps requestDump and responseDump filled so they can be printed below when
		// nfcm.isDebug is set.
		androidHttpTransport.debug = true;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            if (nfcm.isDebug)
            {
                System.out.println("----------------- " + androidHttpTransport.requestDump);
                System.out.println("----------------- " + androidHttpTransport.responseDump);
            }

            // Any result that is not a SoapObject throws ClassCastException here, which the
            // generic catch turns into error 13.
            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject body = (SoapObject) envelope.bodyIn;

/*------------
            // -- return messages
                //------------ */
            String responseCode = response.getPropertyAsString("ResponseCode");

            // Only ResponseCode 20000, compared case-insensitively, is accepted; anything else is
            // error 45 in this step and error 46 in the three later ones.
            if (responseCode == null
                    || responseCode.compareToIgnoreCase("20000") != 0)
            {
                throw new NFCMException(NFCMException.desc[45], null, 45);
            } else
            {

                // APDU is the secure-read command run on the card next; InitDateTime is echoed
                // back in EZ01Q to EZ03Q.
                secureReadCmd = response.getPropertyAsString("APDU");
                initDatetime = response.getPropertyAsString("InitDateTime");
                if (nfcm.isDebug)
                {
                    System.out.println("secure read cmd is " + secureReadCmd);
                    System.out.println("init Datetime is " + initDatetime);
                }

            }

        }
        catch (SocketTimeoutException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[25], null, 25);
        }
        catch (NFCMException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw e;
        }
        catch (Exception e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[13], null, 13);
        }
        finally
        {
            // Cleared on every exit so no request object survives between steps.
            apiReq = null;
            apiResp = null;
        }

    }

    protected void paymentServiceEZ01Q() throws NFCMException
    {
        // Second request: adds the secure-read purse data and the init time, sends no challenge,
        // and only checks the response code.
        state = STATE_PAYMENT_SERVICE_EZ01Q;
        apiReq = new APIRequest();
        DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String dateTime = df.format(Calendar.getInstance().getTime());
        apiReq.Can = can;
        apiReq.CardChallenge = "";
        apiReq.DateTime = dateTime;
        apiReq.DebitReceiptCryptogram = "";
        apiReq.CreditReceiptCryptogram = "";
        // DestinationID now takes the per-step EZ01_API value instead of destinationId.
        apiReq.DestinationID = EZ01_API;
        apiReq.DestinationType = destinationType;
        apiReq.EncryptionAlgorithm = "";
        apiReq.EZLReferenceNumber = ezlRef;
        apiReq.InitDateTime = initDatetime;
        apiReq.KeyName = "";
        apiReq.SecureReadPurseData = secureReadPurseData;
        apiReq.SecurityLevel = "";
        apiReq.Signature = "";
        apiReq.SourceID = sourceId;
        apiReq.SourceType = sourceType;
        apiReq.TransactionAmount = Integer.toString(paymentAmt);
        apiReq.Version = "1";

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        APIRequest bar = apiReq;

        try
        {
            PropertyInfo pi = new PropertyInfo();
            pi.setName("APIReq");
            pi.setValue(bar);
            pi.setType(bar.getClass());
            Request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            envelope.addMapping(NAMESPACE, "APIRequest", new APIRequest().getClass());

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, fIlex, 18000);

		androidHttpTransport.debug = true;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            if (nfcm.isDebug)
            {
                System.out.println("----------------- "
                        + androidHttpTransport.requestDump);
                System.out.println("----------------- "
                        + androidHttpTransport.responseDump);
            }

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject body = (SoapObject) envelope.bodyIn;

/*------------
            // -- return messages
                //------------ */
            String responseCode = response.getPropertyAsString("ResponseCode");

            if (responseCode == null
                    || responseCode.compareToIgnoreCase("20000") != 0)
            {
                throw new NFCMException(NFCMException.desc[46], null, 46);
            } else
            {

                if (nfcm.isDebug) System.out.println("EZ01 WS okay with: " + responseCode);

            }

        }
        catch (SocketTimeoutException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[25], null, 25);
        }
        catch (NFCMException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw e;
        }
        catch (Exception e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[13], null, 13);
        }
        finally
        {
            apiReq = null;
            apiResp = null;
        }
    }

    protected void paymentServiceEZ02Q() throws NFCMException
    {
        // Third request: sends the challenge again with the init time and gets back the debit
        // APDU.
        state = STATE_PAYMENT_SERVICE_EZ02Q;
        apiReq = new APIRequest();
        DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String dateTime = df.format(Calendar.getInstance().getTime());
        apiReq.Can = can;
        apiReq.CardChallenge = cardChallenge;
        apiReq.DateTime = dateTime;
        apiReq.DebitReceiptCryptogram = "";
        apiReq.CreditReceiptCryptogram = "";
        apiReq.DestinationID = EZ02_API;
        apiReq.DestinationType = destinationType;
        apiReq.EncryptionAlgorithm = "";
        apiReq.EZLReferenceNumber = ezlRef;
        apiReq.InitDateTime = initDatetime;
        apiReq.KeyName = "";
        apiReq.SecureReadPurseData = "";
        apiReq.SecurityLevel = "";
        apiReq.Signature = "";
        apiReq.SourceID = sourceId;
        apiReq.SourceType = sourceType;
        apiReq.TransactionAmount = Integer.toString(paymentAmt);
        apiReq.Version = "1";

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        APIRequest bar = apiReq;

        try
        {
            PropertyInfo pi = new PropertyInfo();
            pi.setName("APIReq");
            pi.setValue(bar);
            pi.setType(bar.getClass());
            Request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            envelope.addMapping(NAMESPACE, "APIRequest", new APIRequest().getClass());

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, fIlex, 18000);

		androidHttpTransport.debug = true;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            if (nfcm.isDebug)
            {
                System.out.println("----------------- "
                        + androidHttpTransport.requestDump);
                System.out.println("----------------- "
                        + androidHttpTransport.responseDump);
            }

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject body = (SoapObject) envelope.bodyIn;

/*------------
            // -- return messages
            //------------ */
            String responseCode = response.getPropertyAsString("ResponseCode");

            if (responseCode == null
                    || responseCode.compareToIgnoreCase("20000") != 0)
            {
                throw new NFCMException(NFCMException.desc[46], null, 46);
            } else
            {

                // debitCmd is sent to the card by paymentService right after this method returns.
                debitCmd = response.getPropertyAsString("APDU");

                if (nfcm.isDebug) System.out.println("EZ02 WS okay with debit command: " + debitCmd);

            }

        }
        catch (SocketTimeoutException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[25], null, 25);
        }
        catch (NFCMException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw e;
        }
        catch (Exception e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[13], null, 13);
        }
        finally
        {
            apiReq = null;
            apiResp = null;
        }
    }

    protected void paymentServiceEZ03Q() throws NFCMException
    {
        // Last request: reports the debit receipt, real or zero-filled, and succeeds only on
        // response code 20000; nothing else is read from the response.
        state = STATE_PAYMENT_SERVICE_EZ03Q;
        apiReq = new APIRequest();
        DateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String dateTime = df.format(Calendar.getInstance().getTime());
        apiReq.Can = can;
        apiReq.CardChallenge = "";
        apiReq.DateTime = dateTime;
        apiReq.DebitReceiptCryptogram = debitReceipt;
        apiReq.CreditReceiptCryptogram = "";
        apiReq.DestinationID = EZ03_API;
        apiReq.DestinationType = destinationType;
        apiReq.EncryptionAlgorithm = "";
        apiReq.EZLReferenceNumber = ezlRef;
        apiReq.InitDateTime = initDatetime;
        apiReq.KeyName = "";
        apiReq.SecureReadPurseData = "";
        apiReq.SecurityLevel = "";
        apiReq.Signature = "";
        apiReq.SourceID = sourceId;
        apiReq.SourceType = sourceType;
        apiReq.TransactionAmount = Integer.toString(paymentAmt);
        apiReq.Version = "1";

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        APIRequest bar = apiReq;

        try
        {
            PropertyInfo pi = new PropertyInfo();
            pi.setName("APIReq");
            pi.setValue(bar);
            pi.setType(bar.getClass());
            Request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            envelope.addMapping(NAMESPACE, "APIRequest", new APIRequest().getClass());

            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, fIlex, 18000);
		androidHttpTransport.debug = true;

            androidHttpTransport.call(SOAP_ACTION, envelope);

            if (nfcm.isDebug)
            {
                System.out.println("----------------- "
                        + androidHttpTransport.requestDump);
                System.out.println("----------------- "
                        + androidHttpTransport.responseDump);
            }

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject body = (SoapObject) envelope.bodyIn;

/*------------
            // -- return messages
            //------------ */
            String responseCode = response.getPropertyAsString("ResponseCode");

            if (responseCode == null
                    || responseCode.compareToIgnoreCase("20000") != 0)
            {
                throw new NFCMException(NFCMException.desc[46], null, 46);
            }

        }
        catch (SocketTimeoutException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[25], null, 25);
        }
        catch (NFCMException e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw e;
        }
        catch (Exception e)
        {
            if (nfcm.isDebug) e.printStackTrace();
            throw new NFCMException(NFCMException.desc[13], null, 13);
        }
        finally
        {
            apiReq = null;
            apiResp = null;
        }
    }

    /**
     * Inner class, so call runs the enclosing handler's paymentService and writes its shared
     * fields; the nfcm it stores is the one startPaymentService passes in.
     */
    class PayTask implements Callable<String>
    {
        EzlNFCManager nfcm;
        String result;
        String ref;
        int amt;

        PayTask(EzlNFCManager nfcm, String ref, int amt)
        {
            this.nfcm = nfcm;
            this.ref = ref;
            this.amt = amt;
        }

        @Override
        public String call() throws NFCMException
        {
            if (nfcm.isDebug) Log.d("PAY_TASK", "Task started...");
            // result is not changed after this, so call returns this placeholder when
            // paymentService finishes; failures arrive as NFCMException instead.
            result = "no result";
/*-----------------------------------------------------------
            // call paymentService to complete talritix payment
                //---------------------------------------------------------- */
            paymentService(ref, amt);

            if(nfcm.isDebug) Log.d("PAY_TASK", "Task end...");
            return result;
        }
    }
}
