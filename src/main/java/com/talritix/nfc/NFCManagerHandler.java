package com.talritix.nfc;

/**
 * A handler of one kind of operation: its operation code and its progress in percent.
 */
public interface NFCManagerHandler {
	int getCurrentOperation();

	int getProgress();
}
