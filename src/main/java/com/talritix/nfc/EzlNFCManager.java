/*
 * Exposes NFC card operations (top-up, outstanding amounts, card details, CEPAS commands, loyalty
 * data, payments and transaction queries) through one shared instance. That instance is configured
 * once by init or initWithTag. Each public operation follows the same pattern: it sets isBusy,
 * points handler at the helper doing the work, calls that helper, and clears both in a finally
 * block. While an operation runs, other threads can poll getProgress and getCurrentOperation.
 * Top-up and makeOutstanding also need getConvenientFee to have been called just before, because
 * the stored fee is cleared after each use.
 */
package com.talritix.nfc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.talritix.nfc.authserver.AuthServerConnection;
import com.talritix.nfc.loyalty.KeyHandler;
import com.talritix.nfc.loyalty.KeyObj;
import com.talritix.nfc.loyalty.LoyaltyAccessHandler;
import com.talritix.nfc.payment.GenericPayment;
import com.talritix.nfc.payment.PaymentMode;
import com.talritix.nfc.se.GangnamUICCAccess;
import com.talritix.nfc.se.ReaderModeAccess;
import com.talritix.nfc.se.SecureElementAccess;
import com.talritix.nfc.se.UICCAccess;
import com.talritix.nfc.ws.ofts_payment.MMTransaction;

import java.security.MessageDigest;
import java.util.concurrent.Callable;

// This class is to provide the top-up functions for application developers
// In view of Android SE access level restriction, this class should be implemented as singleton

public class EzlNFCManager implements PaymentMode {
	/**
	 * The single shared instance; methods reach shared state through it as well as through this,
	 * which are the same object once getInstance has created it.
	 */
	private static EzlNFCManager nfcm = null;
	
	/**
	 * Helper for the operation in progress; getProgress and getCurrentOperation read it, and every
	 * operation resets it to null when done.
	 */
	NFCManagerHandler handler;
	 Card card;
	/**
	 * Fee fetched by getConvenientFee and consumed by topup or makeOutstanding; zero means no fee
	 * is pending, and both reset it to zero in their finally blocks.
	 */
	private int convenientFee;
	AuthServerConnection conn;
	public boolean isDebug;
	boolean isProdMode;
	/**
	 * Set at the start of most operations and cleared in their finally blocks, so getProgress
	 * reports a value only while work is running.
	 */
	boolean isBusy;
	OTPCallable otpPage;
	CardInfoHandler cardInfoHandler;
	FevocardHandler fevoHandler;
	CrossBorderHandler crossBorderHandler;
	TopupHandler topupHandler;
	CepasHandler cepasHandler;
	KeyHandler keyHandler;
	LoyaltyAccessHandler loyaltyHandler;
	WSPaymentHandler payHandler;
	WSATUHandler atuHandler;
	/**
	 * Card access chosen by config.seType in init; set to null by close, after which operations
	 * that check it fail with code 20 until init runs again.
	 */
	public SecureElementAccess se;
	public Context context;
	WSTxnInfoHandler oftsTxnQueryHandler;
	
	private EzlNFCManager(){
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; init must still be
	 * called on it before any card or network operation.
	 */
	public synchronized static EzlNFCManager getInstance(){
		if(nfcm == null){
			nfcm = new EzlNFCManager();
		}
		return nfcm;
	}
	
	/**
	 * The context argument must be an Android Context, because the cast fails otherwise;
	 * isConnected and the SE accessors use it afterwards.
	 */
	public void init(Object context, ConfigObj config, OTPCallable otpCallable) throws NFCMException{
		this.context = (Context)context;// current activity context
		this.otpPage = otpCallable; // callback page which will implement OTPCallable interface
		// Every helper is built with this manager, so each can read its shared fields such as se,
		// context and isDebug.
		this.topupHandler = new UTopupHandler(this);
		this.cardInfoHandler = new CardInfoHandler(this);
		this.fevoHandler = new FevocardHandler(this);
		this.crossBorderHandler = new CrossBorderHandler(this);
		this.cepasHandler = new CepasHandler(this);
		this.keyHandler = new KeyHandler(this);
		this.loyaltyHandler = new LoyaltyAccessHandler(this);
		this.payHandler = new WSPaymentHandler(this);
		this.atuHandler = new WSATUHandler(this);
		this.oftsTxnQueryHandler = new WSTxnInfoHandler(this);
		
		this.isDebug = config.debugMode;
		this.isProdMode = config.prodMode;

		// With web service enabled, the UTopupHandler built above is replaced, so topup, update
		// and outstanding calls go through WSTopupHandler.
		if(config.isWebServiceOn) this.topupHandler = new WSTopupHandler(this);
		// seType 0 builds UICC access only for vendor GMT or WD (trimmed, case ignored); other
		// vendors leave se unset. seType 3 uses reader mode with no tag, 4 uses GangnamUICCAccess,
		// and any unlisted value fails with code 19.
		switch(config.seType){
			case 0: // this case to deal SE with UICC type
				if (config.seVendor.trim().compareToIgnoreCase("GMT") == 0)
					this.se = new UICCAccess(context,nfcm.isDebug);
                if (config.seVendor.trim().compareToIgnoreCase("WD") == 0)
					this.se = new UICCAccess(context,nfcm.isDebug);
				break;

			case 1:
				if (config.seVendor.trim().compareToIgnoreCase("WD") == 0)
					this.se = null ; //reserve this case
				break;

			case 3:
				this.se = new ReaderModeAccess(context,nfcm.isDebug, null);
				break;
                case 4:
                     this.se = new GangnamUICCAccess(context,nfcm.isDebug);
                     break;
			default:
				Log.e("NFCM", NFCMException.desc[19]);
				throw new NFCMException(NFCMException.desc[19],null,19);
			}
		// Catches every branch that produced no SE, for example seType 1 with vendor WD, and
		// reports code 20 before the server connection is created.
		if(this.se == null) {
			Log.e("NFCM",NFCMException.desc[20]);
			throw new NFCMException(NFCMException.desc[20],null,20);
		}
		// Built last, so a failed SE setup leaves conn from any earlier init in place.
		this.conn = new AuthServerConnection(this.isDebug,this.isProdMode);
	}

	//init with tag
    public void initWithTag(Object context, ConfigObj config, OTPCallable otpCallable, IsoDep mytag) throws NFCMException{
	    // Same setup as init, but the IsoDep tag is handed to ReaderModeAccess. This path does not
	    // build keyHandler or loyaltyHandler; the loyalty methods create them on demand.
	    this.context = (Context)context;
	    this.otpPage = otpCallable; // callback page which will implement OTPCallable interface
	    this.topupHandler = new UTopupHandler(this);
	    this.cardInfoHandler = new CardInfoHandler(this);
	    this.fevoHandler = new FevocardHandler(this);
	    this.crossBorderHandler = new CrossBorderHandler(this);
	    this.cepasHandler = new CepasHandler(this);
	    this.payHandler = new WSPaymentHandler(this);
	    this.atuHandler = new WSATUHandler(this);
	    this.oftsTxnQueryHandler = new WSTxnInfoHandler(this);

	    this.isDebug = config.debugMode;
	    this.isProdMode = config.prodMode;

	    if(config.isWebServiceOn) this.topupHandler = new WSTopupHandler(this);
	    // Unlike init, there is no case for seType 4, so that value falls to the default branch
	    // and fails with code 19.
	    switch(config.seType){
		    case 0: // this case to deal SE with UICC type
			    if (config.seVendor.trim().compareToIgnoreCase("GMT") == 0)
				    this.se = new UICCAccess(context,nfcm.isDebug);
			    if (config.seVendor.trim().compareToIgnoreCase("WD") == 0)
				    this.se = new UICCAccess(context,nfcm.isDebug);
			    break;

		    case 1:
			    if (config.seVendor.trim().compareToIgnoreCase("WD") == 0)
				    this.se = null ; //reserve this case
			    break;

		    case 3:
			    this.se = new ReaderModeAccess(context,nfcm.isDebug, mytag);
			    break;
		    default:
			    Log.e("NFCM",NFCMException.desc[19]);
			    throw new NFCMException(NFCMException.desc[19],null,19);
	    }
	    if(this.se == null){
		    Log.e("NFCM",NFCMException.desc[20]);
		    throw new NFCMException(NFCMException.desc[20],null,20);
	    }
	    this.conn = new AuthServerConnection(this.isDebug,this.isProdMode);
    }

	
	

	//the application must call getConvenientFee() before the topup() method is invoked
	public int topup(PaymentInfo ptInfo) throws NFCMException{
		// Needs a network, an SE and a fee stored by getConvenientFee. Checks run in that order,
		// so offline gives code 2 before code 20 or 27; other exceptions become code 13.
		nfcm.isBusy = true;
		nfcm.handler = topupHandler;
		int result = 0;
		try {
			topupHandler.setProgress(3);
			if(this.isConnected()) {//check if data connection is available
				Log.i("NFCM","network is available");
				if(nfcm.se == null){
					throw new NFCMException(NFCMException.desc[20],null,20);
				}
				// A zero fee is read as "not fetched" and rejected with code 27, so a fee of 0
				// returned by the server also ends up here.
				if(nfcm.convenientFee == 0 )
				{
					Log.e("NFCM", "Error: please retrieve convenient fee first!");
	                throw new NFCMException(NFCMException.desc[27],null,27);		
				}
				ptInfo.setConvenientFee(nfcm.convenientFee);//add convenient fee to paymentInfo
				result = topupHandler.topup(ptInfo, false);
				topupHandler.setProgress(100);
			} else throw new NFCMException(NFCMException.desc[2],null,2);


		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			// The fee is cleared even on failure, so every top-up attempt needs a fresh
			// getConvenientFee call.
			nfcm.convenientFee  = 0;//clean convenient fee after use
			nfcm.handler = null;
			nfcm.isBusy = false;
		}

		return result;
	}
	
	/**
	 * Follows the same fee and network rules as topup, but passes the payment to makeOutstanding
	 * and returns nothing; se is not checked here.
	 */
	public void makeOutstanding(PaymentInfo ptInfo) throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = topupHandler;
		try {
			topupHandler.setProgress(3);
			if(this.isConnected()) {//check if data connection is available
				Log.i("NFCM","network is available");
				if(nfcm.convenientFee == 0 )
				{
					Log.e("NFCM", "Error: please retrieve convenient fee first!");
	                throw new NFCMException(NFCMException.desc[27],null,27);		
				}
				ptInfo.setConvenientFee(nfcm.convenientFee);//add convenient fee to paymentInfo
				topupHandler.makeOutstanding(ptInfo, false);
				topupHandler.setProgress(100);
			} else throw new NFCMException(NFCMException.desc[2],null,2);


		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			nfcm.convenientFee  = 0;//clean convenient fee after use
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}

	/**
	 * Only this method and getTxnLog differ by the mode number passed to getCardDetails; this one
	 * prints stack traces only in debug mode.
	 */
	public CardDetails cardDetails() throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = cardInfoHandler;
		try {
			if(nfcm.se == null) {
				throw new NFCMException(NFCMException.desc[20],null,20);
			}
			return cardInfoHandler.getCardDetails(2, nfcm);
		}catch(NFCMException ne){
			if(nfcm.isDebug)ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			if(nfcm.isDebug)e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	public CardDetails getTxnLog() throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = cardInfoHandler;
		try {
			if(nfcm.se == null) {
				throw new NFCMException(NFCMException.desc[20],null,20);
			}
			return cardInfoHandler.getCardDetails(1, nfcm);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	/**
	 * Does not set isBusy or handler, so getProgress reports 0 while it runs; unexpected errors
	 * become code 0 with the original message appended.
	 */
	public void testLoyalty()throws NFCMException{
		try {
			topupHandler.loyaltyAreaAccess(nfcm);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException("unknown error: " + e.getMessage(),null,0);
		}
	} 
	
	/**
	 * Passes null payment info with the second flag true, so no convenient fee is required or
	 * consumed, unlike topup.
	 */
	public int update() throws NFCMException{
		// one-step update of the card from the server; no payment info is passed by the application client
		nfcm.isBusy = true;
		nfcm.handler = topupHandler;

		int uStatus = 0;
		try {
			topupHandler.setProgress(3);
			if(this.isConnected()) {//check if data connection is available
				if(nfcm.se == null) {
					throw new NFCMException(NFCMException.desc[20],null,20);
				}
				Log.i("NFCM","network is available");
				uStatus = topupHandler.topup(null, true);
				topupHandler.setProgress(100);
			} else throw new NFCMException(NFCMException.desc[2],null,2);


		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		return uStatus;
	}



	/**
	 * Reads the amount through the active topup helper using the card; se is not checked first,
	 * and offline gives code 2.
	 */
	public int getOutstandingAmt()throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = topupHandler;
		int amount = 0;
		
		try {
			topupHandler.setProgress(3);
			if(this.isConnected()) {//check if data connection is available
				Log.i("NFCM","network is available");
					amount = topupHandler.getOutstanding();
					topupHandler.setProgress(100);
			} else throw new NFCMException(NFCMException.desc[2],null,2);


		} catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		return amount;
	}
	
	//Get outstanding amount using an input can instead of card's can
	public int getOutstandingAmt(String displayedCAN)throws NFCMException{
		// Checks the network first, so offline gives code 2 even for a bad CAN; the CAN must then
		// be non-null and exactly 16 characters, otherwise the call fails with code 45.
		nfcm.isBusy = true;
		nfcm.handler = topupHandler;
		int amount = 0;

		try {

			topupHandler.setProgress(3);
			if(!this.isConnected()) {
				throw new NFCMException(NFCMException.desc[2],null,2);
			}
			
			//check displayedCAN validity
			if (displayedCAN==null||displayedCAN.length()!=16) {
				throw new NFCMException(NFCMException.desc[45],null,45);
			}
			
			Log.i("NFCM","network is available");
				amount = topupHandler.getOutstanding(displayedCAN);
				topupHandler.setProgress(100);


		} catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		return amount;
	}
	
	/**
	 * Calls cardClose on the current SE and drops it; calling close again before init would hit a
	 * null se.
	 */
	public void close(){
		se.cardClose();
		this.se =null;
	}
	
	public boolean isBusy(){
		return this.isBusy;
	}
	
	/**
	 * Returns the active helper's progress only while busy, otherwise 0; operations start it at 3
	 * and set 100 on success.
	 */
	public int getProgress(){
		if(this.isBusy && handler!= null) return handler.getProgress();
		else return 0;
	}
	
	//this method is to retrieve and store the convenient fee
	public int getConvenientFee(int iamount) throws NFCMException {
		// Fetches the fee on a worker task, stores it for the next topup or makeOutstanding, and
		// returns it. isBusy is set here but handler is not, so getProgress stays 0 during this
		// call.
		nfcm.isBusy = true;
		try {
			if(this.isConnected()) {//check if data connection is available
				Callable<String> callable = new ConvenientFeeTask(Integer.toString(iamount));
				
				LongTaskProcessor ltp = new LongTaskProcessor();
				StringBuilder result = new StringBuilder();
				// A true return from LongTask is treated as a time-out; otherwise result holds the
				// string returned by ConvenientFeeTask.
				if(ltp.LongTask(callable, 20000,result)){
					throw new NFCMException("convenient fee time out",null,0);
				} else {
					Log.d("getConvenientFee","convenient fee result is: " + result.toString());
					// The reply is split on '&': "1&150" stores a fee of 150, while "0&9050"
					// becomes "Invalid topup amount". Fewer than two fields gives "Fail to Get
					// Convenient Fee".
					String rs[] = result.toString().split("&");
					
					if(rs!=null && rs.length>=2 ){
					
							if(rs[0].equalsIgnoreCase("1")){
								nfcm.convenientFee = Integer.parseInt(rs[1]);
							}else{
							// Any status other than "1" parses the second field as an error code:
							// 9050 and 9051 have their own messages, other codes use a generic
							// one, and a non-numeric field ends as code 13.
							switch(Integer.parseInt(rs[1]))
							{
							case 9050:
								Log.e("getConvenientFee", "Invalid topu amount exception!");
								throw new NFCMException("Invalid topup amount", null, 0);
							case 9051:
								Log.e("getConvenientFee", "Invalid Application exception!");
								throw new NFCMException("Invalid Application", null, 0);
							default:
								Log.e("getConvenientFee", "Invalid topup amount excep!");
								throw new NFCMException("Fail to Get Convenient Fee", null, 0);
							}
							
						}
					
						} else throw new NFCMException("Fail to Get Convenient Fee",null,0);
				}
				
			
			} else throw new NFCMException(NFCMException.desc[2],null,2);
		} catch (NFCMException ne){
			ne.printStackTrace();
			throw ne;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		// Reached only after a status "1" reply, so the returned fee is the value just stored.
		return nfcm.convenientFee;
	}
	
	/**
	 * Inner task run by LongTaskProcessor; it builds a GenericPayment from the manager's context
	 * and mode flags and returns the raw fee reply string.
	 */
	class ConvenientFeeTask implements Callable<String>{
		String amount;
		String result;
		String appID;
		
		ConvenientFeeTask(String amount){
			this.appID = appID;
			this.amount = amount;
		}

		/**
		 * A null amount fails with "Convenient Fee Input Error"; getConvenientFee always passes a
		 * decimal string, so this is reached only by other callers.
		 */
		@Override
		public String call() throws NFCMException{
			// to invoke the payment service
			if(nfcm.isDebug) Log.d("NFCM","Convenient Fee task Started...");
			result = null;
			
			if(amount == null ) throw new NFCMException("Convenient Fee Input Error",null,0);
			
			GenericPayment gp = new GenericPayment(nfcm.context,nfcm.isDebug,nfcm.isProdMode);
			result = gp.processConvenientFee(amount);
			System.out.println("Convenient Fee task finished");
			return result;
		}
	}
	
	/**
	 * 0 means no operation is running, since handler is cleared at the end of each operation.
	 */
	public int getCurrentOperation(){
		return (handler == null) ? 0: handler.getCurrentOperation();
	}
	
	/**
	 * Returns true if any WIFI or MOBILE network reports both connected and available; other
	 * network types are ignored.
	 */
	public boolean isConnected(){
		boolean result = false;
		ConnectivityManager man = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (man != null){
			NetworkInfo[] infos = man.getAllNetworkInfo();
			for (NetworkInfo ni: infos){
				// Type names are compared ignoring case, so both "WIFI" and "wifi" match.
				if (ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected() && ni.isAvailable())
					result = true;
			}
		}
		return result;
	}
	
	/**
	 * False when init failed or close was called, otherwise whatever the SE reports.
	 */
	public boolean isSEServiceConnected(){
		return (nfcm.se == null) ? false : nfcm.se.isConnected();
	}
	
	/**
	 * The duration is passed unchanged to the Fevo helper, which owns its meaning and range.
	 */
	public void activatePay(int duration) throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = fevoHandler;
		try{
			fevoHandler.activatePay(duration);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	public FevoDetails getFevoDetails() throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = fevoHandler;
		try{
			return fevoHandler.getFevoDetails();
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	/**
	 * The cross-border methods, and the CEPAS and Fevo wrappers, do no network or se checks here
	 * and leave validation to their helpers.
	 */
	public byte[] getCrossBorderCsn() throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = crossBorderHandler;
		try{
			return crossBorderHandler.getCSN();
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	public void crossBorderSetCLType(int type) throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = crossBorderHandler;
		try{
			   crossBorderHandler.SetCLMode(type);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	public byte[] getCrossBorderCepasVer() throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = crossBorderHandler;
		try{
			return crossBorderHandler.getCEPASVer();
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	/**
	 * cepasSelect, cepasCmd and cepasClose map to helper calls one for one; cepasCmd returns the
	 * helper's response bytes unchanged.
	 */
	public void cepasSelect()throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = cepasHandler;
		try{
			cepasHandler.cepasSelect();
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	public byte[] cepasCmd(byte[] cmd)throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = cepasHandler;
		byte[] result;
		try{
			result = cepasHandler.cepasCmd(cmd);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		return result;
	}

	// SHA-512 hex digest of the concatenated fields and the security key
	public String Signature(String mid, String ref, String amt, String transtype)throws NFCMException
	{
		// Returns SHA-512 over mid + ref + amt + transtype + the key, as 128 lowercase hex
		// characters, two per digest byte. handler points at cepasHandler, so getProgress reports
		// that helper while hashing.
		StringBuffer n = null;
		String ek = "SECURITY_KEY_PLACEHOLDER";
		int length = 0;
		n = new StringBuffer();
		nfcm.isBusy = true;
		nfcm.handler = cepasHandler;
		try{
			// The fields are joined with no separator, so ("12","3") and ("1","23") for mid and
			// ref hash the same.
			String iv = mid + ref + amt + transtype + ek;
			String s = "";
			MessageDigest alg = MessageDigest.getInstance("SHA-512");
			alg.update(iv.getBytes());
			byte[] result = alg.digest();
			for(int i=0; i<result.length; i++)
			{				
				// toHexString sign-extends negative bytes, so -128 gives "ffffff80" and the last
				// two characters "80" are kept; 10 gives "a", which is padded to "0a".
				s = Integer.toHexString(result[i]);
				length = s.length();
				if(length >= 2)
					n.append(s.subSequence(length-2, length));
				else
				{
					n.append("0");
					n.append(s);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		return n.toString();
	}
	
	
	public void cepasClose() throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = cepasHandler;
		try{
			cepasHandler.cepasClose();
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}

	/**
	 * The result is never changed, so success always returns 0; failures raise NFCMException
	 * instead.
	 */
	public int storeLoyaltyKey(KeyObj key) throws NFCMException {
		nfcm.isBusy = true;
		nfcm.handler = keyHandler;
		int result = 0;
		try{
			// handler was set to the field before this check, so if keyHandler is created here,
			// getProgress has no helper to read during this call.
			if(keyHandler ==null) keyHandler = new KeyHandler(this);
			keyHandler.storeKey(key);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		return result;
	}
	
	/**
	 * Creates the loyalty helper on demand, because initWithTag does not build one. Unexpected
	 * errors become code 43 rather than the generic code 13.
	 */
	public void updateLoyalty(String can, int regionCode, byte[] data, int offset) throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = loyaltyHandler;
		try {

			if (loyaltyHandler ==null) loyaltyHandler = new LoyaltyAccessHandler(this);

			loyaltyHandler.write(can, regionCode, data, offset, nfcm);

		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[43],null,43);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}
	
	/**
	 * Returns the bytes read at offset for dataLength from the given CAN and region, and follows
	 * the same on-demand creation and code 43 mapping as updateLoyalty.
	 */
	public byte[] readLoyalty(String can, int regionCode, int offset, int dataLength) throws NFCMException{
		nfcm.isBusy = true;
		nfcm.handler = loyaltyHandler;
		try {

			if (loyaltyHandler ==null) loyaltyHandler = new LoyaltyAccessHandler(this);

			return loyaltyHandler.read(can, regionCode, offset, dataLength, nfcm);

		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[43],null,43);
		}finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}

	/**
	 * Needs a network and an SE. Offline gives code 0 with a literal message rather than code 2,
	 * unlike the top-up methods.
	 */
	@Override
	public void pay(String ref, int amt) throws NFCMException {
		nfcm.isBusy = true;
		nfcm.handler = payHandler;
		try {
			payHandler.setProgress(3);
			if(this.isConnected()) {//check if data connection is available
				if(nfcm.se == null){
					throw new NFCMException(NFCMException.desc[20],null,20);
				}
				Log.i("NFCM","network is available");
				payHandler.startPaymentService(ref,amt);
				payHandler.setProgress(100);
			} else throw new NFCMException("Network not available!",null,0);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}


	/**
	 * Mirrors pay for the ATU service: progress goes 3 then 100, and the offline and missing-SE
	 * errors are the same.
	 */
	@Override
	public void atu(String ref) throws NFCMException {
		nfcm.isBusy = true;
		nfcm.handler = atuHandler;
		try {
			atuHandler.setProgress(3);
			if(this.isConnected()) {//check if data connection is available
				if(nfcm.se == null){
					throw new NFCMException(NFCMException.desc[20],null,20);
				}
				Log.i("NFCM","network is available");
				atuHandler.startAtuService(ref);
				atuHandler.setProgress(100);
			} else throw new NFCMException("Network not available!",null,0);
		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
	}

	//ofts service API
	public MMTransaction getOFTSPaymentTxn(String ref, String imei) throws NFCMException {
		// Looks up a payment transaction by reference and device id. Progress starts at 0, not 3,
		// and the network is checked before se.
		nfcm.isBusy = true;
		nfcm.handler = oftsTxnQueryHandler; 
		MMTransaction result = null;
		try {
			oftsTxnQueryHandler.setProgress(0);
			
			if(!this.isConnected())
				throw new NFCMException(NFCMException.desc[2],null,2);

			if(nfcm.se == null){
				throw new NFCMException(NFCMException.desc[20],null,20);
			}

			Log.i("NFCM","network is available");
			result = oftsTxnQueryHandler.startQueryTxn(ref,imei);
			oftsTxnQueryHandler.setProgress(100);


		}catch(NFCMException ne){
			ne.printStackTrace();
			throw ne;
		}catch(Exception e){
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13],null,13);
		} finally{
			nfcm.handler = null;
			nfcm.isBusy = false;
		}
		return result;
	}
	
}
