/*
 * Pairs an image name with its utc_time string; both stay null until set.
 */
package nz.lannerel.lockdown.web.pojos;

public class PojoImagesData {
	String image_name;
	String utc_time;

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getUtc_time() {
		return utc_time;
	}

	public void setUtc_time(String utc_time) {
		this.utc_time = utc_time;
	}

}
