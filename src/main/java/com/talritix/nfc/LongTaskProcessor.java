/*
 * Runs a Callable on a one-thread executor and polls it every 200 ms until it finishes or the time
 * budget runs out. On success it copies the String result into the caller's builder. A true return
 * means a timeout, and the builder is left untouched. An exception thrown by the task comes back
 * as an NFCMException.
 */
package com.talritix.nfc;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class LongTaskProcessor {
	public static final String LOG_TAG = "LONG_TASK";
	
	public boolean LongTask(Callable task, int milliSeconds, StringBuilder sbResult)throws NFCMException {
		ExecutorService executor;
		FutureTask<String> future;
		boolean TimeoutResult;
		
		
		TimeoutResult = false;  // default to False, no time out
		int timeElapse = 0;

		executor = Executors.newFixedThreadPool(1);
		future = new FutureTask<String>(task);
		executor.submit(future);

		while (!future.isDone()) {
			try { 
				Thread.sleep(200);
			} 
			catch(InterruptedException ie) { 
				ie.printStackTrace();
				Log.e(LOG_TAG, "Long task processing error!");
				Thread.currentThread().interrupt();
				break;
			}
			// Time is counted in 200 ms steps rather than measured. With a limit of 1000, the
			// count is 1000 after five sleeps, which is not over the limit, so the timeout comes
			// after the sixth sleep at 1200.
			timeElapse += 200;
			if (timeElapse > milliSeconds) { // abort the task once the time limit is exceeded
				Log.i(LOG_TAG, "Long task time out!");
				TimeoutResult = true ;
				// shutdownNow interrupts the worker thread, but the task stops only if it responds
				// to interruption.
				executor.shutdownNow();
				return TimeoutResult;
			}
		}
		try {
			String synStr = future.get();
			sbResult.append(synStr);
		} catch (ExecutionException ex) {
			ex.printStackTrace();
			Log.e(LOG_TAG, "Long task ExecutionException: " + ex.getCause());
			executor.shutdownNow();
			// An NFCMException thrown by the task is rethrown as it is. Any other cause becomes
			// ERROR_UNKNOWN with a null handler.
			if (ex.getCause() instanceof NFCMException) {
				throw (NFCMException) ex.getCause();
			}
			throw new NFCMException(NFCMException.desc[NFCMException.ERROR_UNKNOWN], null, NFCMException.ERROR_UNKNOWN);
		} catch(InterruptedException ie) { 
			ie.printStackTrace();
			Log.e(LOG_TAG, "Long task InterruptedException!");
			Thread.currentThread().interrupt();
			executor.shutdownNow();
			throw new NFCMException(NFCMException.desc[NFCMException.ERROR_UNKNOWN], null, NFCMException.ERROR_UNKNOWN);

		}
		executor.shutdown();
		return TimeoutResult;
	}
}
