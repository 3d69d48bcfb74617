/*
 * Stand-in for the Open Mobile API's Session (a device): opens a logical channel by selecting the applet, and
 * closing the session closes the channels that it opened.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Session {
	private final List<Channel> channels = new ArrayList<Channel>();

	public Channel openLogicalChannel(byte[] aid) throws IOException {
		byte[] select = new byte[6 + aid.length];
		select[1] = (byte) 0xA4;
		select[2] = 0x04;
		select[4] = (byte) aid.length;
		System.arraycopy(aid, 0, select, 5, aid.length);
		Channel channel = new Channel();
		byte[] response = channel.transmit(select);
		if (response.length < 2 || response[response.length - 2] != (byte) 0x90) {
			throw new java.util.NoSuchElementException("applet not found");
		}
		channels.add(channel);
		return channel;
	}

	public void close() {
		for (Channel channel : channels) {
			channel.close();
		}
	}
}
