package nz.lannerel.lockdown.web.pojos;

/**
 * Response of contact_us and StaffUpdateRoomStatus.
 */
public class PojoMessage {
	private boolean success;
	private String description;

	public boolean isSuccess() {
		return success;
	}

	public String getDescription() {
		return description;
	}

}
