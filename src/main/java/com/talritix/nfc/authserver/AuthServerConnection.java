/*
 * Builds requests to the authentication server in the inherited ConnectionTransmitData buffer,
 * hands each to ConnectionDataSet, and then waits for the matching reply, whose packet type is in
 * every case the request type plus one. Every request clears the buffer, resets offset to 48 and
 * writes a 4-byte connection ID from ConnectionIDGet; most then add a 4-byte length and a payload.
 * Integers go through DataToStream into the scratch array stream and are copied out byte by byte,
 * so size, stream, order and offset are shared by all methods, and calls must not overlap on one
 * instance. All but APDUStatus then poll ConnectionErrorGet and ConnectionDataGet in a loop
 * against timer 0, and a non-zero error code sets the failure state and throws NFCMException with
 * entry 25.
 */
package com.talritix.nfc.authserver;

import android.util.Log;

import com.talritix.nfc.NFCMException;

/**
 * Builds the request packets sent to the authentication server and waits for its replies.
 */
public class AuthServerConnection extends Connection{
    
    
    public static final String LOG_TAG = "AUTH";
    /**
     * Count of bytes the next copy loop moves; every step sets it before its loop, so no value
     * carries over between steps.
     */
    int size;
	/**
	 * Scratch array that DataToStream fills; each copy loop reads only its first size bytes, which
	 * is 4 at every use here.
	 */
	byte[] stream =new byte [4000];
	/**
	 * Passed as the first argument to every DataToStream call; it starts at 0 and is only ever
	 * assigned 0 again.
	 */
	int order = 0;
	/**
	 * Write position in ConnectionTransmitData; each request resets it to 48, so this class writes
	 * nothing to the bytes before index 48.
	 */
	int offset = 48;
    /**
     * Kept from the constructor; it gates the hex dump of each received reply.
     */
    boolean isDebug;

    /**
     * Passes both flags on to Connection; only isDebug is kept here, and isProdMode is not stored
     * by this class.
     */
    public AuthServerConnection(boolean isDebug,boolean isProdMode){
        super(isDebug,isProdMode);
        this.isDebug = isDebug;
    }

	/**
	 * Sends a request holding only the 4-byte connection ID as packet type 0 and checks once for
	 * reply type 1 without waiting; with error code 0 it always returns normally and reports the
	 * outcome only through StateSet.
	 */
	public void APDUStatus() throws NFCMException {
        size = 4;
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;

        // The ID fills indices 48 to 51, so offset is 52 once the loop ends.
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        // Timers and state are set only when ConnectionDataSet returns 0; on a non-zero return the
        // method goes straight to the error check below.
        if (ConnectionDataSet(8192, 0, 0, PacketAPDUSize(0),
                ConnectionTransmitData) == 0) {
            // Timer 1 gets 4 * 1000 and timer 0 gets 8 * 1000; only timer 0 is ever read back
            // through TimeGet in this class.
            TimeSet(1, 4 * 1000);
            TimeSet(0, 8 * 1000);
            StateSet(1073743824);

        }
        switch (ConnectionErrorGet()) {
            case 0: {
                // A reply of type 1 that is already present changes the state; otherwise an
                // expired timer 0 sets the failure state, and if neither holds nothing changes.
                if (ConnectionDataGet(8192, 1) > 0) {
                    StateSet(1073751824);
                } else if (TimeGet(0) == 0) {
                    StateSet(-1073741824);
                }
                return;
            }
            default: {
                StateSet(-1073741824);
                NFCMException e;
                e = new NFCMException(NFCMException.desc[25], null, 25);
                throw e;
            }
        }
	}

    /**
     * Sends packet type 32 carrying a fixed 8-byte CSN and blocks until reply type 33, returning
     * the inherited ConnectionReceiveData array itself; no copy is made here.
     */
    public byte[] getChallenge() throws Exception {

        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;
        // The CSN is fixed here and not taken from a caller, so every challenge request carries
        // the same eight bytes.
        byte[] CSN = new byte[] { 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01,
                0x01 };

        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = 4;
        // Length field for the CSN: with the ID at 48 to 51, this goes to 52 to 55 and the eight
        // CSN bytes to 56 to 63, leaving offset at 64.
        DataToStream(order, size, CSN.length, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }
        size = CSN.length;
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = CSN[count];
            offset = offset + 1;
        }

        // A non-zero return from ConnectionDataSet sets the failure state and throws before any
        // waiting, so the poll loop runs only after a successful hand-off.
        if (ConnectionDataSet(8192, 32, 0, PacketAPDUSize(32),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
            NFCMException e;
            e = new NFCMException(NFCMException.desc[25], null, 25);
            throw e;
        }
        // Polls every 200 ms until reply packet 33 arrives or the error code becomes non-zero.
        // When timer 0 runs out, the state is set and the method throws, as the default branch
        // does.
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 33) > 0) {

                        if (isDebug) {
                            // Hex dump of the reply buffer with 256 passed to bytesToHex; it is
                            // written only when isDebug was true at construction.
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        throw new NFCMException(NFCMException.desc[25], null, 25);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }

    }

    /**
     * Sends randomNumber behind its 4-byte length as packet type 38 and waits for reply type 39;
     * with a 16-byte randomNumber the payload fills indices 48 to 71. A null randomNumber throws
     * NullPointerException at its length read, before anything is sent.
     */
    public byte[] getSecureReadPurseCmd(byte [] randomNumber) throws Exception {
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;


        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = 4;
        // The length comes from the array, so an empty array sends a length of 0 and no data
        // bytes.
        DataToStream(order, size, randomNumber.length, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }
        size = randomNumber.length;

        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = randomNumber[count];
            offset = offset + 1;
        }



        if (ConnectionDataSet(8192, 38, 0, PacketAPDUSize(38),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
            NFCMException e;
            e = new NFCMException(NFCMException.desc[25], null, 25);
            throw e;
        }
        // Same 200 ms poll as getChallenge; only a reply of type 39 ends it with a return value.
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 39) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        throw new NFCMException(NFCMException.desc[25], null, 25);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }
    }

    /**
     * Same layout as getSecureReadPurseCmd, with purseData as the payload, sent as packet type 40
     * and answered by type 41.
     */
    public byte[] sendPurseData(byte [] purseData) throws Exception {
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;

        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = 4;
        DataToStream(order, size, purseData.length, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }
        size = purseData.length;
        // A purseData longer than the space after index 56 in ConnectionTransmitData throws
        // ArrayIndexOutOfBoundsException in this loop, before anything is sent.
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = purseData[count];
            offset = offset + 1;
        }


        if (ConnectionDataSet(8192, 40, 0, PacketAPDUSize(40),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
            NFCMException e;
            e = new NFCMException(NFCMException.desc[25], null, 25);
            throw e;
        }
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 41) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        throw new NFCMException(NFCMException.desc[25], null, 25);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }
    }

    /**
     * Sends only the connection ID as packet type 52 and waits for reply type 53, returning the
     * reply buffer as the other requests do.
     */
    public byte[] getCardDetails() throws Exception  {

        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;
        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        if (ConnectionDataSet(8192, 52, 0, PacketAPDUSize(52),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
            NFCMException e;
            e = new NFCMException(NFCMException.desc[25], null, 25);
            throw e;
        }
        while (true) {
            // This loop sleeps 400 ms, twice as long as the other loops, so it checks timer 0 half
            // as often under the same 8 * 1000 setting.
            Thread.sleep(400);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 53) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        throw new NFCMException(NFCMException.desc[25], null, 25);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }

    }

    /**
     * Sends only the connection ID as packet type 67 and waits for reply type 68; timers and state
     * are set as in APDUStatus rather than as in the other polling requests.
     */
    public byte[] getTerminalRandom() throws Exception{
        size = 4;
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        // A failed hand-off neither throws nor sets the failure state here; the loop below is
        // entered either way and ends only through a reply or the ConnectionErrorGet check.
        if (ConnectionDataSet(8192, 67, 0, PacketAPDUSize(67),
                ConnectionTransmitData) == 0) {
            TimeSet(1, 4 * 1000);
            TimeSet(0, 8 * 1000);
            StateSet(1073743824);

        }

        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 68) > 0) {
                        // On a reply the state moves to the same value APDUStatus sets when its
                        // reply is present, and then the buffer is returned.
                        StateSet(1073751824);
                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }
                        return ConnectionReceiveData;
                    }

                    // On timeout nothing is thrown in this pass: it stores error 268435462 and the
                    // failure state, breaks, and leaves the exit to the ConnectionErrorGet check
                    // of the next pass.
                    if (TimeGet(0) == 0) {
                        ConnectionErrorSet(268435462);
                        StateSet(-1073741824);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }


    }

    /**
     * Sends the first 8 bytes of CAN as packet type 0x20000000 and waits for reply 536870913,
     * which is that type plus one.
     */
    public byte[] getOutstandingAmt(byte[] CAN ) throws Exception {
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;

        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        // the card application number is always sent as 8 bytes
        size = 4;
        DataToStream(order, size, 8L, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }
        // CAN must hold at least 8 bytes, or this loop throws ArrayIndexOutOfBoundsException
        // before sending; bytes past the eighth are ignored, and a null CAN throws
        // NullPointerException here.
        size = 8;
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = CAN[count];
            offset = offset + 1;
        }

        if (ConnectionDataSet(8192, 0x20000000, 0, PacketAPDUSize(0x20000000),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
            NFCMException e;
            e = new NFCMException(NFCMException.desc[25], null, 25);
            throw e;
        }
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 536870913) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        throw new NFCMException(NFCMException.desc[25], null, 25);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }
    }

    /**
     * Sends an 8-byte payload, a fixed 4-byte transaction type followed by Amt as 4 bytes, as
     * packet type 50 and waits for reply type 51.
     */
    public byte[] credit(int Amt) throws Exception {
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;

        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = 4;
        // Length 8 counts the two 4-byte fields that follow: TransType at indices 56 to 59 and Amt
        // at 60 to 63, leaving offset at 64.
        DataToStream(order, size, 8L, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        int TransType = 0x12000000;
        size = 4;
        DataToStream(order, size, TransType, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = 4;
        // Amt goes to DataToStream as given; nothing here checks its range or sign.
        DataToStream(order, size, Amt, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        // A non-zero return from ConnectionDataSet sets the failure state without throwing, so the
        // loop below still runs and ends only through a reply, ConnectionErrorGet or timer 0.
        if (ConnectionDataSet(8192, 50, 0, PacketAPDUSize(50),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
        }
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 51) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    // A timeout here throws at once, as in the other requests that poll in a
                    // loop.
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        NFCMException e;
                        e = new NFCMException(NFCMException.desc[25], null, 25);
                        throw e;
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }
    }

    /**
     * Sends creditReceiptRecord behind a 0x0C byte as packet type 0x10000002 and waits for reply
     * 0x10000003.
     */
    public byte[] creditReceipt(byte[] creditReceiptRecord) throws Exception {
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        // order is set to 0 before encoding; no method in this class gives it any other value.
        order = 0;
        offset = 48;

        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = 4;
        DataToStream(order, size, creditReceiptRecord.length, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        // The 0x0C byte goes to index 56, between the length field and the record; the length
        // field holds only creditReceiptRecord.length. For a 20-byte record, the record then fills
        // indices 57 to 76.
        ConnectionTransmitData[offset] = (byte) 0x0C;
        offset = offset + 1;

        size = creditReceiptRecord.length;

        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = creditReceiptRecord[count];
            offset = offset + 1;
        }

        if (ConnectionDataSet(8192, 0x10000002, 0, PacketAPDUSize(0x10000002),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
            NFCMException e;
            e = new NFCMException(NFCMException.desc[25], null, 25);
            throw e;
        }
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 0x10000003) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        throw new NFCMException(NFCMException.desc[25], null, 25);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }
    }

    /**
     * Sends purseData behind its 4-byte length as packet type 112 and waits for reply type 113.
     */
    public byte[] creditUCase(byte[] purseData) throws Exception {
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        offset = 48;

        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size= 4;
        DataToStream(order, size, purseData.length, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = purseData.length;
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = purseData[count];
            offset = offset + 1;
        }

        // The size argument comes from PacketAPDUSize(50), the same value credit uses, not from
        // the type 112 passed beside it, so changing one does not change the other. A non-zero
        // return sets the failure state without throwing, as in credit.
        if (ConnectionDataSet(8192, 112, 0, PacketAPDUSize(50),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
        }
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 113) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    // A timeout throws at once in this pass, after the failure state is set.
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        NFCMException e;
                        e = new NFCMException(NFCMException.desc[25], null, 25);
                        throw e;
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }
    }

    /**
     * Sends a status byte taken from isOk, followed by creditReceiptRecord, as packet type 0x80
     * and waits for reply type 0x81.
     */
    public byte[] creditUReceipt(boolean isOk, byte[] creditReceiptRecord) throws Exception{
        MemorySetValue(ConnectionTransmitData, ConnectionTransmitData.length, (byte) 0);
        order = 0;
        offset = 48;

        size = 4;
        DataToStream(order, size, ConnectionIDGet(), stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }

        size = 4;
        // The length counts the status byte plus the record: a 10-byte record gives 11, with the
        // status byte at index 56 and the record at 57 to 66, leaving offset at 67.
        DataToStream(order, size, creditReceiptRecord.length+1, stream);
        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = stream[count];
            offset = offset + 1;
        }
        // isOk true writes 0x01 and false writes 0x00; offset then moves past this byte in both
        // cases.
        if(isOk) {
            ConnectionTransmitData[offset] = (byte) 0x01;
        } else {
            ConnectionTransmitData[offset] = (byte) 0x00;
        }
        offset = offset + 1;

        size = creditReceiptRecord.length;

        for (int count = 0; count < size; count++) {
            ConnectionTransmitData[offset] = creditReceiptRecord[count];
            offset = offset + 1;
        }

        if (ConnectionDataSet(8192, 0x80, 0, PacketAPDUSize(0x80),
                ConnectionTransmitData) == 0) {
            TimeSet(0, 8 * 1000);
            StateSet(1073871824);
        } else {
            StateSet(-1073741824);
            NFCMException e;
            e = new NFCMException(NFCMException.desc[25], null, 25);
            throw e;
        }
        while (true) {
            Thread.sleep(200);
            switch (ConnectionErrorGet()) {
                case 0: {
                    if (ConnectionDataGet(8192, 0x81) > 0) {

                        if (isDebug) {
                            Log.d(LOG_TAG, "received:" + bytesToHex(ConnectionReceiveData, 256));
                        }

                        return ConnectionReceiveData;
                    }
                    if (TimeGet(0) == 0) {
                        StateSet(-1073741824);
                        throw new NFCMException(NFCMException.desc[25], null, 25);
                    }
                    break;
                }
                default: {
                    StateSet(-1073741824);
                    NFCMException e;
                    e = new NFCMException(NFCMException.desc[25], null, 25);
                    throw e;
                }
            }
        }
    }

}
