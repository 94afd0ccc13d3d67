/*
 * Read-only holder of a warden's lockdown reply: a success flag, the new lockdown id as a string,
 * and a description.
 */
package nz.lannerel.lockdown.web.pojos;

/**
 * Response of warden_put_school_lockdown.
 */
public class PojoWardenRequestForLockDown {
	private boolean success;
	private String lockdown_id;
	private String description;

	public boolean isSuccess() {
		return success;
	}

	public String getLockdown_id() {
		return lockdown_id;
	}

	public String getDescription() {
		return description;
	}

}
