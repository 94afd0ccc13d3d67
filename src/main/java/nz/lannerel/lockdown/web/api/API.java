package nz.lannerel.lockdown.web.api;

import nz.lannerel.lockdown.web.pojos.PojoAllRoomStatus;
import nz.lannerel.lockdown.web.pojos.PojoCheckLockDown;
import nz.lannerel.lockdown.web.pojos.PojoCheckRequest;
import nz.lannerel.lockdown.web.pojos.PojoGetImages;
import nz.lannerel.lockdown.web.pojos.PojoGetMessage;
import nz.lannerel.lockdown.web.pojos.PojoGetWardenList;
import nz.lannerel.lockdown.web.pojos.PojoHealthMessage;
import nz.lannerel.lockdown.web.pojos.PojoLockDownRequest;
import nz.lannerel.lockdown.web.pojos.PojoMessage;
import nz.lannerel.lockdown.web.pojos.PojoReleaseLockDown;
import nz.lannerel.lockdown.web.pojos.PojoStatus;
import nz.lannerel.lockdown.web.pojos.PojoSuccessMessage;
import nz.lannerel.lockdown.web.pojos.PojoUpdataLockDownRequest;
import nz.lannerel.lockdown.web.pojos.PojoUserDetails;
import nz.lannerel.lockdown.web.pojos.PojoWardenRequestForLockDown;
import nz.lannerel.lockdown.web.pojos.PojosPicture;
import nz.lannerel.lockdown.web.pojos.VersionData;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.mime.MultipartTypedOutput;

/**
 * Web API interface
 *
 */
public interface API {

	// ------------------------------------------------------------------------
	// Method: login
	/**
	 * login api call
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/login")
	public void login(@Body MultipartTypedOutput body, Callback<PojoUserDetails> cb);

	// ------------------------------------------------------------------------
	// Method: logout
	/**
	 * user logout data
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/logout")
	public void logout(@Body MultipartTypedOutput body, Callback<PojoSuccessMessage> cb);

	// ------------------------------------------------------------------------
	// Method: requestLockdown
	/**
	 * send lockdown request
	 */
	@POST("/send_lockdown_request")
	public void requestLockdown(@Body MultipartTypedOutput body, Callback<PojoLockDownRequest> cb);

	// ------------------------------------------------------------------------
	// Method: cancelLockdownRequest
	/**
	 * cancel lockdown request
	 */
	@POST("/lockdown_cancel")
	public void cancelLockdownRequest(@Body MultipartTypedOutput body, Callback<PojoUpdataLockDownRequest> cb);

	// ------------------------------------------------------------------------
	// Method: updateLockdownStatus
	/**
	 * accept or reject lockdown request
	 */
	@POST("/response_lockdown_request")
	public void updateLockdownStatus(@Body MultipartTypedOutput body, Callback<PojoUpdataLockDownRequest> cb);

	// ------------------------------------------------------------------------
	// Method: checkRequest
	/**
	 * Check the lockdown request
	 */
	@POST("/check_request.php")
	public void checkRequest(@Body MultipartTypedOutput body, Callback<PojoCheckRequest> cb);

	// ------------------------------------------------------------------------
	// Method: wardenRequestLockdownStatus
	/**
	 * Warden puts the school in lockdown
	 */
	@POST("/warden_put_school_lockdown")
	public void wardenRequestLockdownStatus(@Body MultipartTypedOutput body, Callback<PojoWardenRequestForLockDown> cb);

	// ------------------------------------------------------------------------
	// Method: releaseLockdown
	/**
	 * Release lock down
	 */
	@POST("/release_lockdownState")
	public void releaseLockdown(@Body MultipartTypedOutput body, Callback<PojoReleaseLockDown> cb);

	// ------------------------------------------------------------------------
	// Method: getWardenList
	/**
	 * get warden list
	 */
	@POST("/AllWardensOfSchool")
	public void getWardenList(@Body MultipartTypedOutput body, Callback<PojoGetWardenList> cb);

	// ------------------------------------------------------------------------
	// Method: checkStatus
	/** Check status . 
	 * 
	 */
	@POST("/check_status.php")
	public void checkStatus(@Body MultipartTypedOutput body, Callback<PojoStatus> cb);

	/**
	 * Submit the contact us information
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/contact_us")
	public void submitContactInfo(@Body MultipartTypedOutput body, Callback<PojoMessage> cb);

	/**
	 * Health and safety check
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/health_safety")
	public void healthSafety(@Body MultipartTypedOutput body, Callback<PojoHealthMessage> cb);

	/**
	 * Save the pictures
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/upload_images")
	public void savePictures(@Body MultipartTypedOutput body, Callback<PojoSuccessMessage> cb);

	/**
	 * Get images listing
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/image_listng")
	public void imageListing(@Body MultipartTypedOutput body, Callback<PojoGetImages> cb);

	/**
	 * Get Pictures
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/get_pictures.php")
	public void getPictures(@Body MultipartTypedOutput body, Callback<PojosPicture> cb);

	/**
	 * Get current status of school
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/school_current_status")
	public void getSchoolCurrentStatus(@Body MultipartTypedOutput body, Callback<PojoCheckLockDown> cb);

	/**
	 * Send message
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/send_message")
	public void sendMessage(@Body MultipartTypedOutput body, Callback<PojoSuccessMessage> cb);

	/**
	 * get messages
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/message_listing")
	public void getMessages(@Body MultipartTypedOutput body, Callback<PojoGetMessage> cb);

	/**
	 * Edit profile
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/update_profile")
	public void editProfile(@Body MultipartTypedOutput body, Callback<PojoSuccessMessage> cb);

	/**
	 * Forgot password
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/forgot_password")
	public void forgotPassword(@Body MultipartTypedOutput body, Callback<PojoSuccessMessage> cb);

	/**
	 * Get all rooms status
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/getAllRoomStatus")
	public void getAllRoomsStatus(@Body MultipartTypedOutput body, Callback<PojoAllRoomStatus> cb);

	/**
	 * Update room status
	 * 
	 * @param body
	 * @param cb
	 */
	@POST("/StaffUpdateRoomStatus")
	public void StaffUpdateRoomStatus(@Body MultipartTypedOutput body, Callback<PojoMessage> cb);

	/**
	 * Device version check
	 * 
	 * @param callback
	 */
	@GET("/device_version")
	public void version(Callback<VersionData> callback);
}
