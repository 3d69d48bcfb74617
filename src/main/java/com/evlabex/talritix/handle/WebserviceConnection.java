package com.evlabex.talritix.handle;

import android.content.Context;

import com.evlabex.talritix.model.QRCode;
import com.evlabex.talritix.model.ReceiptRequest;
import com.evlabex.talritix.model.TranxInfo;
import com.evlabex.talritix.sqlite.DBHelper;
import com.evlabex.talritix.webservice.receipt.EZLING_WS_HEADER;
import com.evlabex.talritix.webservice.receipt.EZLING_WS_REQ_BODY;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;
import com.evlabex.talritix.webservice.receipt.RecieptFault;
import com.evlabex.talritix.webservice.receipt.RecieptReqError;
import com.evlabex.talritix.webservice.receipt.RecieptSoap;
import com.evlabex.talritix.webservice.tranxHistory.HTIHelper;
import com.evlabex.talritix.webservice.tranxHistory.VDGEZLING_WS_TRANX_REQ_HEADER;
import com.evlabex.talritix.webservice.tranxHistory.VDGEZLING_WS_TRANX_RES_ENV;
import com.evlabex.talritix.webservice.tranxHistory.VDGTranxList;
import com.talritix.nfc.Generic;

import java.io.IOException;
import java.util.Date;

import wc.org.ksoap2.SoapFault;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.transport.HttpTransportSE;

/**
 * Client of the payment's services: DebitCommand (the debit APDU for the card), Reciept (through RecieptSoap) and
 * TranxHistory. The services' host is the talritix.host setting (Generic.serverHost).
 */
public class WebserviceConnection {
	private static final String NAMESPACE = "http://ezlinkwebservices.com/service/";

	/** The last fault of the receipt service; the caller clears it. */
	public static RecieptFault recieptFault;
	/** The last fault of the DebitCommand service; the caller clears it. */
	public static Fault debitCommandFault;

	public static class Fault {
		public String message;

		Fault(String message) {
			this.message = message;
		}
	}

	private Context context;

	public WebserviceConnection() {
	}

	public WebserviceConnection(Context context) {
		this.context = context;
	}

	public static String servicesUrl() {
		return "http://" + Generic.serverHost("203.0.113.10") + ":4783/TalriTixWebServices_PAT/";
	}

	/** The debit APDU (hex) for the card read into TranxInfo and the amount of the QR payment; null on a fault. */
	public String getDebitCommand() throws Exception {
		TranxInfo tranx = TranxInfo.getInstance();
		QRCode qr = QRCode.getInstance();
		SoapObject request = new SoapObject(NAMESPACE + "DebitCommand/request", "EZLING_WS_REQ_ENV");
		request.addProperty("CAN", tranx.getCardNo());
		request.addProperty("TERMINALRN", tranx.getTerminalRN());
		request.addProperty("CARDRN", tranx.getCardRN());
		request.addProperty("PURSEDATA", tranx.getPurseData());
		request.addProperty("AUTOLOAD", String.valueOf(tranx.isNeedAutoLoad()));
		request.addProperty("ORDERNO", qr.getOrderNo());
		request.addProperty("MERCHANTREFNO", qr.getMerchantRefNo());
		request.addProperty("MERCHANTNAME", qr.getMerchantName());
		request.addProperty("AMOUNT", qr.getQR_AMOUNT());
		Object result = call("DebitCommandService", request, newEnvelope());
		if (result instanceof SoapFault) {
			debitCommandFault = new Fault(((SoapFault) result).faultstring);
			return null;
		}
		SoapObject body = (SoapObject) ((SoapObject) result).getProperty("EZLING_WS_RES_BODY");
		return body.getPropertyAsString("DEBITCOMMAND");
	}

	/**
	 * Uploads the card's receipt of the current payment; its status code, or null. A fault is kept in recieptFault;
	 * a receipt that does not reach the service is stored to be sent again.
	 */
	public String uploadReceiptData(String receiptData, RecieptReqError status) throws Exception {
		ReceiptRequest request = new ReceiptRequest();
		request.cardNo = TranxInfo.getInstance().getCardNo();
		request.orderNo = QRCode.getInstance().getOrderNo();
		request.merchantRefNo = QRCode.getInstance().getMerchantRefNo();
		request.amount = QRCode.getInstance().getQR_AMOUNT();
		request.receiptData = receiptData;
		request.statusCode = status.STATUSCODE;
		request.statusDesc = status.STATUSDESC;
		try {
			return upload(request);
		} catch (RecieptFault fault) {
			recieptFault = fault;
		} catch (IOException e) {
			new DBHelper(context).addReceiptRequest(request);
		}
		return null;
	}

	/** Sends a stored receipt again; it leaves the store once the service has taken it. */
	public void uploadReceiptDataAgain(ReceiptRequest request) throws Exception {
		upload(request);
		new DBHelper(context).deleteReceiptRequest(request.id);
	}

	private String upload(ReceiptRequest request) throws Exception {
		EZLING_WS_HEADER header = new EZLING_WS_HEADER();
		header.DATETIME = HTIHelper.getDateFormat().format(new Date());
		EZLING_WS_REQ_BODY body = new EZLING_WS_REQ_BODY();
		body.CAN = request.cardNo;
		body.ORDERNO = request.orderNo;
		body.MERCHANTREFNO = request.merchantRefNo;
		body.AMOUNT = request.amount;
		body.RECEIPTDATA = request.receiptData;
		body.RecieptReqError = new RecieptReqError(request.statusCode, request.statusDesc);
		return new RecieptSoap().Reciept(header, body).EZLING_WS_RES_BODY.STATUSCODE;
	}

	/** The card's transactions; null on a fault. */
	public VDGTranxList getTranxHistory(String cardNo) throws Exception {
		String namespace = NAMESPACE + "TranxHistory/request";
		SoapObject request = new SoapObject(namespace, "EZLING_WS_TRANX_REQ_ENV");
		VDGEZLING_WS_TRANX_REQ_HEADER header = new VDGEZLING_WS_TRANX_REQ_HEADER();
		header.DATETIME = HTIHelper.getDateFormat().format(new Date());
		PropertyInfo info = new PropertyInfo();
		info.name = "EZLING_WS_TRANX_REQ_HEADER";
		info.namespace = namespace;
		info.setValue(header);
		request.addProperty(info);
		request.addSoapObject(new SoapObject(namespace, "EZLING_WS_TRANX_REQ_BODY").addProperty("CAN", cardNo));
		ExtendedSoapSerializationEnvelope envelope = newEnvelope();
		Object result = call("TranxHistoryService", request, envelope);
		if (result instanceof SoapFault) {
			return null;
		}
		return new VDGEZLING_WS_TRANX_RES_ENV(result, envelope).EZLING_WS__TRANX_RES_BODY.TranxList;
	}

	private static ExtendedSoapSerializationEnvelope newEnvelope() {
		return new ExtendedSoapSerializationEnvelope(ExtendedSoapSerializationEnvelope.VER11);
	}

	private static Object call(String service, SoapObject request, ExtendedSoapSerializationEnvelope envelope) throws Exception {
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(servicesUrl() + service, 60000).call("", envelope, null);
		return envelope.bodyIn;
	}
}
