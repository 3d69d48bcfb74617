package com.talritix.nfc;

/**
 * Fevo card operations. The library reserves codes 29 to 32 for them; it names no card command for a fevo card,
 * so after its checks and opening the card, no fevo card is found.
 */
public class FevocardHandler implements NFCManagerHandler {
	private final EzlNFCManager nfcm;
	private int progress;

	public FevocardHandler(EzlNFCManager nfcm) {
		this.nfcm = nfcm;
	}

	@Override
	public int getCurrentOperation() {
		return 11;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	public void activatePay(int duration) throws NFCMException {
		if (duration <= 0) {
			throw new NFCMException(NFCMException.desc[29], null, 29);
		}
		findFevoCard();
	}

	public FevoDetails getFevoDetails() throws NFCMException {
		findFevoCard();
		return new FevoDetails();
	}

	private void findFevoCard() throws NFCMException {
		if (nfcm.se == null) {
			throw new NFCMException(NFCMException.desc[20], null, 20);
		}
		progress = 10;
		try {
			nfcm.se.cardOpen();
			throw new NFCMException(NFCMException.desc[30], null, 30);
		} finally {
			nfcm.se.cardClose();
			progress = 100;
		}
	}
}
