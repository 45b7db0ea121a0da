/*
 * Stand-in for the Open Mobile API's Reader: one slot of a secure element (see SEService).
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Reader {

	private final String name;
	private final List<Session> sessions = new ArrayList<Session>();

	Reader(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Session openSession() throws IOException {
		// Always opens, unlike the API, which fails when no secure element is present.
		Session session = new Session(this);
		sessions.add(session);
		return session;
	}

	public void closeSessions() {
		for (Session session : new ArrayList<Session>(sessions)) {
			session.close();
		}
	}

	void removeSession(Session session) {
		sessions.remove(session);
	}
}
