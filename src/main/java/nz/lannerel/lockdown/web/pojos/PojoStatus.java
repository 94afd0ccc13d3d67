package nz.lannerel.lockdown.web.pojos;

/**
 * Empty: only the callback type of API.checkStatus, which nothing calls, so no member is read.
 */
public class PojoStatus {

}
