package nz.lannerel.lockdown.web.pojos;

import java.util.ArrayList;

/**
 * Response of image_listng. success is public because the caller reads the field directly.
 */
public class PojoGetImages {
	public boolean success;
	private ArrayList<PojoImagesData> data;

	public ArrayList<PojoImagesData> getData() {
		return data;
	}

}
