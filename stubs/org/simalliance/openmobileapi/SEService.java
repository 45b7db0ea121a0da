/*
 * Stand-in for the Open Mobile API's SEService (org.simalliance.openmobileapi), the service that
 * reaches the device's secure elements. The smart card is a device that can't be had here, so this
 * plain replacement connects at once, offers one reader and hands the code's calls on; the card's
 * cryptography is not rebuilt (see Channel).
 */
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {

	/** Told when the service is connected. */
	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private final Reader[] readers = { new Reader("SIM - UICC") };
	private boolean connected;

	public SEService(Context context, CallBack listener) {
		// The listener runs inside the constructor; the real service calls back later, once bound
		// asynchronously.
		connected = true;
		if (listener != null) {
			listener.serviceConnected(this);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public Reader[] getReaders() {
		if (!connected) {
			throw new IllegalStateException("service not connected to system");
		}
		return readers;
	}

	public void shutdown() {
		for (Reader reader : readers) {
			reader.closeSessions();
		}
		connected = false;
	}
}
