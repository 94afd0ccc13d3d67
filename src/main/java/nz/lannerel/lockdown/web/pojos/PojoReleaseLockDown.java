/*
 * Reply of releaseLockdown; flags default false and strings empty when absent.
 */
package nz.lannerel.lockdown.web.pojos;

public class PojoReleaseLockDown {
	public boolean status=false;
	public boolean success=false;
	public String description="";
	public String warden_id="";
}
