/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which needs Google Play
 * services and was removed from current Firebase releases: a plain class with only the members
 * this app calls. The host (a run or a test) calls onTokenRefresh when it wants a token refresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/**
	 * Called when the token changes. Does nothing here; the app's subclass overrides it.
	 */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
