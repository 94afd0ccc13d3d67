package nz.lannerel.lockdown.web.pojos;

/**
 * Response of contact_us and StaffUpdateRoomStatus: the same success and description as
 * PojoSuccessMessage.
 */
public class PojoMessage extends PojoSuccessMessage {
}
