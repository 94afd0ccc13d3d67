package nz.lannerel.lockdown.web.pojos;

/**
 * Empty: only the type of PojoCheckRequest.data, whose members nothing reads (API.checkRequest
 * is never called). Gson ignores the keys of the JSON object.
 */
public class UpdataStatusData {

}
