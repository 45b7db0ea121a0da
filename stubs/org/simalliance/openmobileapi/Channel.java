/*
 * Stand-in for the Open Mobile API's Channel: a logical channel to the secure element's applet
 * (see SEService). The card's applet and its cryptography are not rebuilt: every command (APDU) is
 * answered with the status word 6D 00, "instruction not supported", so no key or clear text ever
 * comes back from it.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {

	private static final byte[] INS_NOT_SUPPORTED = { (byte) 0x6D, (byte) 0x00 };

	private final Session session;
	private boolean closed;

	Channel(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public byte[] transmit(byte[] command) throws IOException {
		if (closed) {
			throw new IllegalStateException("channel is closed");
		}
		// Only the length is checked; the Open Mobile API also refuses MANAGE CHANNEL and SELECT
		// by DF name.
		if (command == null || command.length < 4) {
			throw new IllegalArgumentException("command must have at least a 4-byte header");
		}
		return INS_NOT_SUPPORTED.clone();
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
		session.removeChannel(this);
	}
}
