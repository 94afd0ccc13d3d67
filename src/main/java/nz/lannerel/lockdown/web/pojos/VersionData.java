/*
 * Reply of the version GET call; private fields without setters, so only reflection fills them.
 */
package nz.lannerel.lockdown.web.pojos;

public class VersionData {
	private boolean success;
	private String android_version;
	private String data;

	public String getAndroid_version() {
		return android_version;
	}

	public String getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}

}
