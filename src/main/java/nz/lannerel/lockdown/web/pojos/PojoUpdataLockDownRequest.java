/*
 * Read-only holder of a lockdown update reply: two flags and a description, which no constructor
 * or setter here assigns.
 */
package nz.lannerel.lockdown.web.pojos;

/**
 * Response of lockdown_cancel and response_lockdown_request.
 */
public class PojoUpdataLockDownRequest {
	private boolean status;
	private boolean success;
	private String description;

	public boolean isStatus() {
		return status;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getDescription() {
		return description;
	}

}
