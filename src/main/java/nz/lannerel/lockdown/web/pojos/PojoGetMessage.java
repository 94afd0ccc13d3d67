/*
 * Holds the message-list reply as Gson fills it: a success flag and the MessageData rows, left
 * null when the reply has no data key.
 */
package nz.lannerel.lockdown.web.pojos;

import java.util.ArrayList;

/**
 * Response of message_listing.
 */
public class PojoGetMessage {
	private boolean success;
	private ArrayList<MessageData> data;

	public boolean isSuccess() {
		return success;
	}

	public ArrayList<MessageData> getData() {
		return data;
	}

}
