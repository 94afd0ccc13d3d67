package nz.lannerel.lockdown.web.pojos;

/**
 * Response of health_safety. data is a single object, not a list.
 */
public class PojoHealthMessage {
	private boolean success;
	private boolean status;
	private HealthData data;

	public boolean isSuccess() {
		return success;
	}

	public boolean isStatus() {
		return status;
	}

	public HealthData getData() {
		return data;
	}

}
