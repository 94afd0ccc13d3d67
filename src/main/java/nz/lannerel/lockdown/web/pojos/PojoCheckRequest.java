/*
 * Holds the reply of the checkRequest call: text fields for success, message, user mode and
 * logout, plus a nested UpdataStatusData payload.
 */
package nz.lannerel.lockdown.web.pojos;

public class PojoCheckRequest {
	private String success;
	private String msg;
	/**
	 * user_mode and logout default to empty strings, while success and msg stay null until set.
	 */
	private String user_mode = "";
	private String logout = "";

	public String getLogout() {
		return logout;
	}

	public void setLogout(String logout) {
		this.logout = logout;
	}

	public String getUser_mode() {
		return user_mode;
	}

	public void setUser_mode(String user_mode) {
		this.user_mode = user_mode;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public UpdataStatusData getData() {
		return data;
	}

	public void setData(UpdataStatusData data) {
		this.data = data;
	}

	private UpdataStatusData data;
}
