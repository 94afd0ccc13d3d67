/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs
 * Google Play services: a plain class with only the members this app calls. The host (a run or a
 * test) builds one from a notification body and a data map and passes it to
 * FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

	private final String from;
	private final Notification notification;
	private final Map<String, String> data;

	/**
	 * @param from   the sender, may be null
	 * @param body   the notification body; null means the message has no notification payload
	 * @param data   the data payload; null is treated as empty
	 */
	public RemoteMessage(String from, String body, Map<String, String> data) {
		this.from = from;
		this.notification = body == null ? null : new Notification(body);
		Map<String, String> copy = new LinkedHashMap<String, String>();
		if (data != null) {
			copy.putAll(data);
		}
		this.data = Collections.unmodifiableMap(copy);
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Null when the message has no notification payload.
	 */
	public Notification getNotification() {
		return notification;
	}

	/**
	 * The data payload; never null.
	 */
	public Map<String, String> getData() {
		return data;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
