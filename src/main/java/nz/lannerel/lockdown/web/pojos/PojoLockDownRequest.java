package nz.lannerel.lockdown.web.pojos;

/**
 * Response of send_lockdown_request. description is public because the caller reads the field
 * directly.
 */
public class PojoLockDownRequest {
	private boolean success;
	private String lockdown_id;
	public String description;

	public boolean isSuccess() {
		return success;
	}

	public String getLockdown_id() {
		return lockdown_id;
	}

}
