/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which needs Google Play
 * services and was removed from current Firebase releases: a plain class with only the members
 * this app calls. The token is made up locally instead of being issued by Firebase.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	/**
	 * Generated once per process and returned by every call to getToken.
	 */
	private final String token = "device-" + UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * This device's registration token; the same on every call within a process.
	 */
	public String getToken() {
		return token;
	}
}
