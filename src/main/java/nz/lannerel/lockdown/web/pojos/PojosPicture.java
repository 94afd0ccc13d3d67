package nz.lannerel.lockdown.web.pojos;

/**
 * Empty: only the callback type of API.getPictures, which nothing calls, so no member is read.
 */
public class PojosPicture {

}
