/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs
 * Google Play services and a google-services.json, and whose old API this app uses is gone from
 * current releases: a plain class with only the members this app calls. The host (a run or a
 * test) delivers pushes by calling onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	/**
	 * Called for each push. Does nothing here; the app's subclass overrides it.
	 */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
