/*
 * Reschedules the periodic security check whenever a broadcast arrives, first cancelling any
 * existing alarm and then setting a new one every interval seconds.
 */
package com.soldevia.security.observer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldevia.security.observer.impl.SecurityObserverImpl;

public class SecurityObserverReceiver extends BroadcastReceiver {

	private int interval = 60;

	@Override
	public void onReceive(Context context, Intent intent) {

		SecurityObserverImpl observer = new SecurityObserverImpl(context);
		observer.shutdownService();
		observer.startService(interval);
	}
}
