/*
 * Stand-in for the app's backend server (which can't be had here): one queued push. Where the
 * real server would send a Firebase Cloud Messaging message to a device, the stand-in queues one
 * of these for the recipient's device token. A run or a test takes them with
 * StubServer.takePushes(token) and delivers each to the app's MyFirebaseMessagingService as a
 * RemoteMessage built from body (the notification body) and data (the data payload).
 */
package stubs.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Push {

	/** The recipient's device token, as the app sent it as "devicetoken" at login. */
	public final String token;
	/** The notification body; never null, since the app ignores messages without one. */
	public final String body;
	/** The data payload, always with "notification_type"; unmodifiable, in insertion order. */
	public final Map<String, String> data;

	public Push(String token, String body, Map<String, String> data) {
		this.token = token;
		this.body = body;
		Map<String, String> copy = new LinkedHashMap<String, String>();
		if (data != null) {
			copy.putAll(data);
		}
		this.data = Collections.unmodifiableMap(copy);
	}

	/** The data key the app switches on, e.g. "lockdown resquest". */
	public String type() {
		return data.get("notification_type");
	}

	@Override
	public String toString() {
		return "Push{token=" + token + ", body=" + body + ", data=" + data + "}";
	}
}
