/*
 * Stand-in for the Open Mobile API's Session: a connection to the secure element of a Reader,
 * through which logical channels are opened (see SEService).
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Session {

	private final Reader reader;
	private final List<Channel> channels = new ArrayList<Channel>();
	private boolean closed;

	Session(Reader reader) {
		this.reader = reader;
	}

	public Reader getReader() {
		return reader;
	}

	public Channel openLogicalChannel(byte[] aid) throws IOException {
		if (closed) {
			throw new IllegalStateException("session is closed");
		}
		// The aid is ignored; the Open Mobile API throws NoSuchElementException when no applet has
		// it.
		Channel channel = new Channel(this);
		channels.add(channel);
		return channel;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		for (Channel channel : new ArrayList<Channel>(channels)) {
			channel.close();
		}
		closed = true;
		reader.removeSession(this);
	}

	void removeChannel(Channel channel) {
		channels.remove(channel);
	}
}
