package nz.lannerel.lockdown.web.pojos;

/**
 * Response of logout, upload_images, send_message, update_profile and forgot_password.
 */
public class PojoSuccessMessage {
	private boolean success;
	private String description;

	public boolean isSuccess() {
		return success;
	}

	public String getDescription() {
		return description;
	}

}
