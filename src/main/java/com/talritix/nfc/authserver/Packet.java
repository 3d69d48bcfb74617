package com.talritix.nfc.authserver;

/**
 * A reply frame from the auth server, already un-escaped: the 48-byte header and connection id, the payload
 * length (little-endian) at offset 52 and the payload from offset 56.
 */
public class Packet {
	private final byte[] payload;

	public Packet(byte[] frame, int offset) {
		int length = (frame[offset + 52] & 0xFF) | (frame[offset + 53] & 0xFF) << 8
				| (frame[offset + 54] & 0xFF) << 16 | (frame[offset + 55] & 0xFF) << 24;
		length = Math.max(0, Math.min(length, frame.length - offset - 56));
		payload = new byte[length];
		System.arraycopy(frame, offset + 56, payload, 0, length);
	}

	public byte[] getPayloadData() {
		return payload;
	}

	public int getPayloadLen() {
		return payload.length;
	}
}
