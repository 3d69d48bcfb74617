/*
 * Runs a framed request/response exchange with a server over a TCP socket. open connects.
 * ConnectionDataSet writes a 48-byte header in front of a payload the caller has already placed in
 * the buffer, and passes it to ConnectionSend, which escapes it, frames it between 0x02 and 0x04
 * and writes it. ConnectionDataGet polls the input stream and rebuilds frames across calls in
 * ConnectionReceiveBuffer. It then unescapes each frame and checks the header checksum, the
 * length, the payload checksum, the type and the code. Send and receive failures are recorded
 * through ConnectionErrorSet and are not thrown, so callers read ConnectionErrorGet after a zero
 * or negative result.
 */
package com.talritix.nfc.authserver;

import com.talritix.nfc.Generic;

import android.util.Log;

import com.talritix.nfc.Formatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;

/**
 * Extends Formatter for the byte helpers it calls: DataToStream, StreamToData, ReferenceGet,
 * ConnectionChecksumCompute and bytesToHex. One instance owns one socket and all of its buffers,
 * and no method here synchronizes access to them.
 */
public class Connection extends Formatter {

    /**
     * Both are 0 after the constructor. ConnectionError is overwritten by each failing send or
     * receive and is never cleared here, so an old error code remains after later successes.
     */
    protected int ConnectionStatus, ConnectionError;

    //ConnectionNetwork
    //	constants
    public byte[] LOCAL_DEV_ADDRESS = new byte[]{(byte) 192, (byte) 168, (byte) 40, (byte) 104};
    public byte[] DEV_ADDRESS = new byte[]{(byte) 119, (byte) 75, (byte) 196, (byte) 139};
    public byte[] PRODUCTION_ADDRESS = new byte[]{(byte) 203, (byte) 92, (byte) 80, (byte) 195};

    //	variables
    protected Socket Connection;

    protected Thread ThreadHandle[];

    protected byte[] ConnectionTransmitBuffer = new byte[4000];
    protected int ConnectionTransmitBufferCounter1 = 0;
    protected int ConnectionTransmitBufferCounter2 = 0;

    protected byte[] ConnectionTransmitData = new byte[4000];
    protected int ConnectionTransmitDataCounter1 = 0;
    protected int ConnectionTransmitDataCounter2 = 0;
    protected int ConnectionTransmitBufferLength;
    protected int ConnectionTransmitDataLength;

    /**
     * Raw bytes of the frame being rebuilt, from its 0x02 marker through the escaped body to 0x04.
     * The buffer keeps its contents between ConnectionDataGet calls, so a frame split over several
     * reads is finished on a later call. The write index wraps to 0 at 4000.
     */
    protected byte[] ConnectionReceiveBuffer = new byte[4000];
    protected int ConnectionReceiveBufferCounter1 = 0;
    protected int ConnectionReceiveBufferCounter2 = 0;

    /**
     * The unescaped frame: the 48-byte header at 0..47, then the payload. It is valid up to
     * ConnectionReceiveDataLength after ConnectionDataGet returns a positive result.
     */
    protected byte[] ConnectionReceiveData = new byte[4000];
    protected int ConnectionReceiveDataCounter1 = 0;
    protected int ConnectionReceiveDataCounter2 = 0;
    protected int ConnectionReceiveBufferLength;
    protected int ConnectionReceiveDataLength;

    protected InetAddress ConnectionHost;
    protected int ConnectionID;

    //	sockets
    protected InputStream ConnectionInputStream;
    protected OutputStream ConnectionOutputStream;

    //	variables
    protected boolean ConnectionReceiveStart = false;
    protected boolean ConnectionReceiveEnd = false;

    //	states
    protected int State;
    /**
     * Timer slots indexed 0..7. TimeSet fills TimeStart and TimeDuration, and TimeGet writes
     * TimeCurrent.
     */
    protected int TimeDuration[];
    protected int TimeCurrent[];
    protected int TimeStart[];


    boolean isDebug = false;
    boolean isProdMode = true;
    /**
     * Holds the output of ConnectionSubstitutionInsert in ConnectionSend. In the worst case the
     * escaped frame is 2*Length+2 bytes, so a Length of up to 1999 fits the 4000-byte array.
     */
    protected byte[] dataToSend;
    protected byte[] data;
    protected byte[] stream;

    /**
     * isDebug turns on the debug logs in the send path. isProdMode chooses which host open
     * connects to.
     */
    public Connection(boolean isDebug, boolean isProdMode) {

        this.ConnectionStatusSet(0);
        this.ConnectionErrorSet(0);

        this.TimeDuration = new int[8];
        this.TimeCurrent = new int[8];
        this.TimeStart = new int[8];

        this.isDebug = isDebug;
        this.isProdMode = isProdMode;

        dataToSend = new byte[4000];
        data = new byte[4000];
        stream = new byte[4000];
    }

    protected void ConnectionErrorSet(int Data) {
        ConnectionError = Data;
    }

    protected int ConnectionErrorGet() {
        return ConnectionError;
    }

    protected void ConnectionIDSet(int Data) {
        ConnectionID = Data;
    }

    protected int ConnectionIDGet() {
        return ConnectionID;
    }


    /**
     * Frames Data[0..Length) and writes it in a single call. Returns 0 on success. On any
     * exception it returns the code logged as ERROR_SOCKET_SEND_FAILED and also stores that code
     * through ConnectionErrorSet. If open has not assigned ConnectionOutputStream, the write
     * throws and the generic catch handles it.
     */
    protected int ConnectionSend(byte[] Data, int Length) {
        int Result = 0;
        int temp = 0;

        //modify dataToSend
        temp = ConnectionSubstitutionInsert(Data, Length, dataToSend);

        if (isDebug)
            Log.d("AUTH_CONNECTION", "after: " + bytesToHex(Data, Length));

        try {

            ConnectionOutputStream.write(dataToSend, 0, temp);
        } catch (IOException iox) {
            Result = 268435458;
            ConnectionErrorSet(Result);
            if (isDebug)
                Log.d("CONNECTION", "ERROR_SOCKET_SEND_FAILED 1 ");
        } catch (Exception x) {
            Result = 268435458;
            ConnectionErrorSet(Result);
            if (isDebug)
                Log.d("CONNECTION", "ERROR_SOCKET_SEND_FAILED 2 ");
        }

        if (isDebug)
            Log.d("CONNECTION", "Send OK ");
        return Result;
    }

    protected void ConnectionStatusSet(int Data) {
        ConnectionStatus = Data;
    }

    protected int ConnectionStatusGet() {
        return ConnectionStatus;
    }

    // Wraps the data in 0x02 ... 0x04 and escapes 0x02, 0x04 and 0x10 with a leading 0x10.
    protected int ConnectionSubstitutionInsert(byte[] Source, int Length, byte[] Destination) {
        int CounterSource = 0;
        int CounterDestination = 0;

        // Example: Source {0x41, 0x02, 0x10} with Length 3 gives 02 41 10 01 10 10 04 and returns
        // 7. No raw 0x02 or 0x04 can appear inside the body, which lets ConnectionDataGet split
        // frames on those bytes alone.
        Destination[CounterDestination++] = 2;
        for (CounterSource = 0; CounterSource < Length; CounterSource++) {
            if (Source[CounterSource] == 2) {
                Destination[CounterDestination++] = 16;
                Destination[CounterDestination++] = 1;
            } else if (Source[CounterSource] == 4) {
                Destination[CounterDestination++] = 16;
                Destination[CounterDestination++] = 0;
            } else if (Source[CounterSource] == 16) {
                Destination[CounterDestination++] = 16;
                Destination[CounterDestination++] = 16;
            } else
                Destination[CounterDestination++] = Source[CounterSource];
        }

        Destination[CounterDestination++] = 4;

        return CounterDestination;
    }

    /**
     * Reverses ConnectionSubstitutionInsert: 10 01 becomes 02, 10 00 becomes 04, 10 10 becomes 10,
     * and any other byte is copied. Source must be the body without the markers. Example: 41 10 01
     * 10 10 with Length 5 gives 41 02 10 and returns 3.
     */
    protected int ConnectionSubstitutionRemove(byte[] Source, int Length, byte[] Destination) {
        int CounterSource = 0;
        int CounterDestination = 0;

        for (CounterSource = 0; CounterSource < Length; CounterSource++) {
            if (Source[CounterSource] == 16 && Source[CounterSource + 1] == 1) {
                Destination[CounterDestination++] = 2;
                CounterSource++;
            } else if (Source[CounterSource] == 16 && Source[CounterSource + 1] == 0) {
                Destination[CounterDestination++] = 4;
                CounterSource++;
            } else if (Source[CounterSource] == 16 && Source[CounterSource + 1] == 16) {
                Destination[CounterDestination++] = 16;
                CounterSource++;
            } else
                Destination[CounterDestination++] = Source[CounterSource];
        }

        return CounterDestination;
    }

    /**
     * A non-blocking poll that reads only what available() reports, so it must be called
     * repeatedly. Returns the unescaped frame length when a frame with matching PacketType and
     * PacketCode passes every check. Returns -1 for such a type-8192 frame with code 268435457,
     * 268435459 or 129 whose token length is not positive. Otherwise returns 0. The local stream
     * and data arrays shadow the fields with the same names.
     */
    protected int ConnectionDataGet(int PacketType, int PacketCode) {
        int Result = 0;
        byte[] stream = new byte[4000];
        byte[] data = new byte[4000];
        int Checksum, Field;
        int PacketTypeReceived, PacketCodeReceived, PacketLengthReceived, MutualTokenLengthReceived;


        try {
            int x = ConnectionInputStream.available();
            if (x > 0) {

                x = ConnectionInputStream.read(stream, 0, x);
                // 	fill the memory with the available data.

                for (int i = 0; i < x; i++) {
                    // A 0x02 always restarts the frame and drops any partial one.
                    if (stream[i] == 2) {
                        ConnectionReceiveStart = true;
                        ConnectionReceiveBufferCounter1 = 0;
                        ConnectionReceiveBuffer[ConnectionReceiveBufferCounter1++] = stream[i];
                    } else if (stream[i] == 4) {
                        if (ConnectionReceiveStart) {
                            ConnectionReceiveBuffer[ConnectionReceiveBufferCounter1++] = stream[i];
                            if (ConnectionReceiveBufferCounter1 == 4000)
                                ConnectionReceiveBufferCounter1 = 0;

                            // 50 is the 48-byte header plus the two markers, so shorter frames are
                            // rejected.
                            if (ConnectionReceiveBufferCounter1 >= 50) {
                                // Subtracting 2 removes both markers, and the body is read from
                                // index 1 to skip the leading 0x02. Example: a 62-byte raw frame
                                // gives a 60-byte escaped body.
                                ConnectionReceiveBufferLength = ConnectionReceiveBufferCounter1 - 2;
                                byte Reference[] = ReferenceGet(ConnectionReceiveBuffer, ConnectionReceiveBuffer.length, 1);
                                ConnectionReceiveDataLength = ConnectionSubstitutionRemove(Reference, ConnectionReceiveBufferLength, ConnectionReceiveData);
                                // Checked again after unescaping, because escapes make the raw
                                // frame longer than the data it carries.
                                if (ConnectionReceiveDataLength >= 48) {
                                    // The header checksum covers bytes 0..45 and is compared with
                                    // the field at 46..47, the same layout ConnectionDataSet
                                    // writes.
                                    Checksum = ConnectionChecksumCompute(ConnectionReceiveData, 46);
                                    data[0] = ConnectionReceiveData[46];
                                    data[1] = ConnectionReceiveData[47];
                                    Field = (int) StreamToData(0, 2, data);
                                    if (Checksum == Field) {
                                        data[0] = ConnectionReceiveData[10];
                                        data[1] = ConnectionReceiveData[11];
                                        // Type is read from 10..11, code from 12..15 and payload
                                        // length from 26..29, the offsets ConnectionDataSet fills.
                                        PacketTypeReceived = (int) StreamToData(0, 2, data);

                                        data[0] = ConnectionReceiveData[12];
                                        data[1] = ConnectionReceiveData[13];
                                        data[2] = ConnectionReceiveData[14];
                                        data[3] = ConnectionReceiveData[15];
                                        PacketCodeReceived = (int) StreamToData(0, 4, data);

                                        data[0] = ConnectionReceiveData[26];
                                        data[1] = ConnectionReceiveData[27];
                                        data[2] = ConnectionReceiveData[28];
                                        data[3] = ConnectionReceiveData[29];
                                        PacketLengthReceived = (int) StreamToData(0, 4, data);

                                        // The declared payload length must account for every byte
                                        // after the header. Example: a 60-byte unescaped frame
                                        // needs a length field of 12. A zero-length payload passes
                                        // this check but skips the branch below, so Result stays
                                        // 0.
                                        if (ConnectionReceiveDataLength == 48 + PacketLengthReceived) {
                                            if (PacketLengthReceived > 0) {
                                                // The payload checksum covers the bytes from index
                                                // 48 and is compared with the field at 32..33.
                                                Checksum = ConnectionChecksumCompute(ReferenceGet(ConnectionReceiveData, ConnectionReceiveData.length, 48), PacketLengthReceived);
                                                data[0] = ConnectionReceiveData[32];
                                                data[1] = ConnectionReceiveData[33];
                                                Field = (int) StreamToData(0, 2, data);
                                                if (Checksum == Field) {
                                                    // A valid frame with a different type or code is
                                                    // consumed without setting Result or an error.
                                                    if ((PacketType == PacketTypeReceived) && (PacketCode == PacketCodeReceived)) {
                                                        // Bytes 52..55 are the first four payload bytes,
                                                        // since the payload starts at 48.
                                                        data[0] = ConnectionReceiveData[52];
                                                        data[1] = ConnectionReceiveData[53];
                                                        data[2] = ConnectionReceiveData[54];
                                                        data[3] = ConnectionReceiveData[55];
                                                        MutualTokenLengthReceived = (int) StreamToData(0, 4, data);

                                                        if (PacketTypeReceived == 8192 && PacketCodeReceived == 268435457 ||
                                                                PacketTypeReceived == 8192 && PacketCodeReceived == 268435459 ||
                                                                PacketTypeReceived == 8192 && PacketCodeReceived == 129) {
                                                            if (MutualTokenLengthReceived > 0) {
                                                                Result = ConnectionReceiveDataLength;
                                                            } else
                                                                Result = -1;
                                                        } else
                                                            Result = ConnectionReceiveDataLength;
                                                    }
                                                } else {
                                                    ConnectionErrorSet(268435461);
                                                    Log.e("Connection", "ERROR_SOCKET_CHECKSUM_FAILED");
                                                }
                                            }
                                        } else {
                                            ConnectionErrorSet(268435460);
                                            Log.e("Connection", "ERROR_SOCKET_LENGTH_FAILED");
                                        }
                                    } else {
                                        ConnectionErrorSet(268435461);
                                        Log.e("Connection", "ERROR_SOCKET_CHECKSUM_FAILED");
                                    }
                                } else {
                                    ConnectionErrorSet(268435460);
                                    Log.e("Connection", "ERROR_SOCKET_CHECKSUM_FAILED");
                                }
                            } else {
                                ConnectionErrorSet(268435460);
                                Log.e("Connection", "ERROR_SOCKET_LENGTH_FAILED");
                            }
                        }
                    } else {
                        ConnectionReceiveBuffer[ConnectionReceiveBufferCounter1++] = stream[i];
                        if (ConnectionReceiveBufferCounter1 == 4000)
                            ConnectionReceiveBufferCounter1 = 0;
                    }
                }
            }
        } catch (IOException iox) {
            // Read failures return 0 with the receive-failure code stored.
            ConnectionErrorSet(268435459);
            Log.e("Connection", "ERROR_SOCKET_RECEIVE_FAILED");
        }

        return Result;
    }

    /**
     * Gives a size for a type code. Most listed codes give 256; the exceptions are 308 for 0, 72
     * for 1, 600 for 52, and 3000 for 25 and 53. Any code not listed gives 0.
     */
    protected int PacketAPDUSize(int Type) {
        int Length = 0;

        switch (Type) {
            case 0:
                Length = 308;
                break;

            case 1:
                Length = 72;
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                Length = 256;
                break;

            case 25:
                Length = 3000;
                break;

            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 48:
            case 49:
            case 50:
            case 51:
                Length = 256;
                break;

            case 52:
                Length = 600;
                break;

            case 53:
                Length = 3000;
                break;

            case 54:
            case 55:
            case 56:
            case 57:
            case 64:
            case 66:
            case 67:
            case 68:
            case 82:
            case 83:
            case 112:
            case 113:
            case 128:
            case 129:
                Length = 256;
                break;

            case 268435456:
            case 268435457:
            case 268435458:
            case 268435459:
                Length = 256;
                break;

            case 335544320:
            case 335544336:
            case 335544352:
            case 335544368:
            case 335544384:
            case 335544321:
            case 335544337:
            case 335544353:
            case 335544369:
            case 335544385:
            case 335544322:
            case 335544338:
            case 335544354:
            case 335544370:
            case 335544386:
            case 335544323:
            case 335544339:
            case 335544355:
            case 335544371:
            case 335544387:
                Length = 256;
                break;

            case 536870912:
            case 553648128:
            case 536870913:
            case 553648129:
                Length = 256;
                break;
        }
        return Length;
    }

    /**
     * Data must already hold the payload from index 48 and be at least Length bytes long. Length
     * counts header plus payload, so DataLength = Length - 48; for example, Length 60 gives 12
     * payload bytes. The header is written in place over Data[0..47], and the method returns
     * ConnectionSend's result.
     */
    protected int ConnectionDataSet(int PacketType, int PacketCode, int PacketLeft, int Length, byte[] Data) {
        int Result = 0;
        byte[] stream = new byte[4];
        int Checksum;
        int i = 0;
        int Counter = 0;
        int DataLength = Length - 48;
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //	INITIAL SETTINGS
        DataToStream(0, 2, (long) 46, stream);
        // Bytes 0..1 hold the constant 46, the same count the header checksum at 46..47 covers.
        // Bytes 2..9 hold fixed values.
        for (i = 0; i < 2; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 2, (long) 0, stream);
        for (i = 0; i < 2; i++)
            Data[Counter++] = stream[i];
        Log.d("CONNECTION", "Singtel mWallet and code is: " + 11);
        DataToStream(0, 2, (long) 11, stream);
        for (i = 0; i < 2; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 4, (long) 0, stream);
        for (i = 0; i < 4; i++)
            Data[Counter++] = stream[i];
        //	INITIAL SETTINGS
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //	PACKET settings
        DataToStream(0, 2, (long) PacketType, stream);
        // Offsets 10..11 hold the type, 12..15 the code, 16..19 PacketLeft, 20..25 zeros, and
        // 26..29 DataLength. ConnectionDataGet reads type, code and length at these same offsets.
        for (i = 0; i < 2; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 4, (long) PacketCode, stream);
        for (i = 0; i < 4; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 4, (long) PacketLeft, stream);
        for (i = 0; i < 4; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 1, (long) 0, stream);
        for (i = 0; i < 1; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 1, (long) 0, stream);
        for (i = 0; i < 1; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 4, (long) 0, stream);
        for (i = 0; i < 4; i++)
            Data[Counter++] = stream[i];

        DataToStream(0, 4, (long) DataLength, stream);
        for (i = 0; i < 4; i++)
            Data[Counter++] = stream[i];
        //	PACKET End
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //	HEADER settings
        DataToStream(0, 2, (long) 0, stream);
        for (i = 0; i < 2; i++)
            Data[Counter++] = stream[i];

        // checksum of the payload that follows the 48-byte header
        if (DataLength > 0)
            Checksum = ConnectionChecksumCompute(ReferenceGet(Data, Data.length, 48), DataLength);
        else
            Checksum = 0;
        // The payload checksum, or 0 for an empty payload, must be written before the header
        // checksum is computed. It sits at 32..33, inside the range the header checksum covers.
        DataToStream(0, 2, (long) Checksum, stream);
        for (i = 0; i < 2; i++)
            Data[Counter++] = stream[i];

        // Pads 34..45 so that Counter reaches 46, where the header checksum goes.
        for (i = 0; i < 12; i++)
            Data[Counter++] = 0x00;
        //	HEADER End
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //	FRAME settings
        Checksum = ConnectionChecksumCompute(ReferenceGet(Data, Data.length, 0), 46);
        // The header checksum over 0..45, stored at 46..47, completes the 48-byte header.
        DataToStream(0, 2, (long) Checksum, stream);
        for (i = 0; i < 2; i++)
            Data[Counter++] = stream[i];
        //	FRAME End

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //	PAYLOAD settings
        if (isDebug)
            Log.d("AUTH_CONNECTION", "before: " + bytesToHex(Data, Length));

        // Length includes the header, so the whole buffer of 48 + DataLength bytes is escaped and
        // sent.
        Result = ConnectionSend(Data, Length);
        return Result;
    }

    /**
     * Connects to a fixed host on port 7777 chosen by isProdMode, with a 20000 ms connect timeout.
     * The streams are assigned only if the socket reports it is connected, and State is then set
     * to 1073741824. On failure the socket is closed and the original exception is rethrown,
     * unless the close itself throws, in which case that IOException propagates instead.
     */
    public void open(byte[] serverAddress) throws Exception {
        try {
            SocketAddress sockaddr;
            if (this.isProdMode == true) {
                sockaddr = new InetSocketAddress(Generic.serverHost("203.0.113.1"), 7777);
                Log.i("Connection", "Connecting to production server...");
            } else {
                sockaddr = new InetSocketAddress(Generic.serverHost("203.0.113.2"), 7777);
                Log.i("Connection", "Connecting to dev server");
            }
            Connection = new Socket();
            Connection.connect(sockaddr, 20000);

            if (Connection.isConnected()) {
                ConnectionInputStream = Connection.getInputStream();
                ConnectionOutputStream = Connection.getOutputStream();
                Log.i("AsyncTask", "Socket created, streams assigned");
                Log.i("AsyncTask", "Waiting for inital data...");
            }
            StateSet(1073741824);
        } catch (Exception e) {
            if (Connection != null) {
                try {
                    Connection.close();
                } catch (IOException ioe) {
                    throw ioe;
                }
            }

            throw e;
        }
    }

    /**
     * Closes the socket and then both streams. Every exception is printed and swallowed, including
     * the NullPointerException raised when close runs before open.
     */
    public void close() {
        try {
            Connection.close();
            ConnectionInputStream.close();
            ConnectionOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * open sets 1073741824 after connecting.
     */
    protected void StateSet(int Data) {
        State = Data;
    }

    protected int StateGet() {
        return State;
    }

    /**
     * Starts timer Index (0..7) with a duration in milliseconds against Date.getTime. The clock is
     * cast to int; TimeGet uses the same cast, so its subtraction still gives the elapsed
     * milliseconds while that value is under about 24 days.
     */
    protected void TimeSet(int Index, int Data) {
        Date date;
        date = new Date();
        TimeStart[Index] = (int) date.getTime();
        TimeDuration[Index] = Data;
    }

    // Returns the remaining time of the given timer, or 0 when it has expired.
    protected int TimeGet(int Index) {
        //	Variables

        int Result = 0;
        // Example: a timer started at 1000 with a duration of 500 returns 300 when called at 1200,
        // and 0 at 1500 or later. A slot that was never set has start 0 and duration 0, so it
        // returns 0.
        Date dateCurrent;
        //	Get Current Time
        dateCurrent = new Date();
        TimeCurrent[Index] = (int) dateCurrent.getTime();
        if ((TimeCurrent[Index] - TimeStart[Index]) < TimeDuration[Index])
            Result = TimeStart[Index] + TimeDuration[Index] - TimeCurrent[Index];

        return Result;
    }

}
