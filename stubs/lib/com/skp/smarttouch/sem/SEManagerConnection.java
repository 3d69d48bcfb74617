/*
 * Stand-in for the SE manager SDK's connection callbacks (a device service; not served by any registry).
 */
package com.skp.smarttouch.sem;

import com.skp.smarttouch.sem.tools.dao.SEMDispatchData;
import com.skp.smarttouch.sem.tools.dao.SEMResultData;

public interface SEManagerConnection {
	void onServiceConnected(String compId);

	void onServiceDisconnected(String compId, int errorCode);

	void onResultAPI(SEMResultData result);

	void onDispatchAPI(SEMDispatchData dispatch);
}
