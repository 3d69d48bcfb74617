/*
 * Fetches a card's transaction history through WebserviceConnection and reshapes each returned
 * detail into a string map for display. The outcome always comes back as a WDResult: an error
 * code, plus the list of rows only when the service returned at least one entry.
 */
package com.evlabex.talritix.model;

import android.util.Log;

import com.evlabex.talritix.handle.WebserviceConnection;
import com.evlabex.talritix.webservice.tranxHistory.VDGTranxHistoryDetail;
import com.evlabex.talritix.webservice.tranxHistory.VDGTranxList;

import java.util.ArrayList;
import java.util.HashMap;

public class TranxHistory {
	
	public WDResult getTranxHistory(String cardNo){
		WDResult objResult = new WDResult();
		try{
			WebserviceConnection wc = new WebserviceConnection();
			VDGTranxList objTranxList = wc.getTranxHistory(cardNo);
			
			// A null list gives code 39, a non-empty list gives 00 with the rows, and an empty
			// list gives 40. Any exception from the call or the loop gives 25 with no list, so
			// partially built rows are dropped.
			if (objTranxList == null) {
				objResult.setErrorCode("39");
			}else if (objTranxList != null && objTranxList.size() > 0) {
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < objTranxList.size(); i++) {
					HashMap<String, String> temp = new HashMap<String, String>();
					VDGTranxHistoryDetail historyDetail = objTranxList.get(i);
					temp.put("MerchantName", historyDetail.MERCHANTNAME);
					// A dollar sign is prefixed to the raw amount, so an AMOUNT of 12.50 becomes
					// "$12.50", and a null AMOUNT becomes "$null".
					temp.put("Amount", "$"+historyDetail.AMOUNT);
					temp.put("Status", historyDetail.STATUS);
					temp.put("TranxDate", historyDetail.TRANXDATE);
					list.add(temp);
					Log.d("History Detail "+i, historyDetail.MERCHANTNAME + "/" + historyDetail.AMOUNT+"/"+historyDetail.TRANXDATE+"/"+historyDetail.STATUS);
				}
				objResult.setErrorCode("00");
				objResult.setHistoryList(list);
			}else {
				objResult.setErrorCode("40");
			}
		}catch (Exception e) {
			objResult.setErrorCode("25");
		}
		return objResult;
	}
}
