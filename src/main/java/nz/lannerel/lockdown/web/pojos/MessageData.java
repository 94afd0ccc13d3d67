/*
 * Carries one message record as public string fields with matching getters and setters, and every
 * field starts as an empty string rather than null, so a reader gets "" for anything never
 * assigned.
 */
package nz.lannerel.lockdown.web.pojos;

/**
 * Message pojo class
 */
public class MessageData {

	public String id = "";
	public String lockdown_id = "";
	public String message = "";
	public String sender_id = "";
	public String user_type = "";
	public String UTC_time = "";

	public String created_on = "";
	public String sender_name = "";

	/**
	 * An explicit no-argument constructor lets a reflection-based parser such as Gson build the
	 * object with the empty-string initializers in place, so keys missing from the input stay "".
	 */
	public MessageData() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLockdown_id() {
		return lockdown_id;
	}

	public void setLockdown_id(String lockdown_id) {
		this.lockdown_id = lockdown_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUTC_time() {
		return UTC_time;
	}

	/**
	 * The parameter name differs in case from the field, so the assignment needs no this prefix.
	 */
	public void setUTC_time(String uTC_time) {
		UTC_time = uTC_time;
	}

	public String getCreated_on() {
		return created_on;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

}
