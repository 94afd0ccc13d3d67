package nz.lannerel.lockdown.web.pojos;

/**
 * Response of school_current_status. Other keys of the same response (lockdown_id, staff_data,
 * warden_data) are read from the raw JSON by the callers and have no fields here.
 */
public class PojoCheckLockDown {
	private boolean success;
	/**
	 * "yes" or "no".
	 */
	private String user_status;
	private String user_type;
	/**
	 * lockdown_requested, lockdown_pending, lockdown_released, lockdown_cancel, lockdown_no,
	 * lockdown_yes or lockdown_response.
	 */
	private String status;
	private String description;

	public boolean isSuccess() {
		return success;
	}

	public String getUser_status() {
		return user_status;
	}

	public String getUser_type() {
		return user_type;
	}

	public String getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

}
