/*
 * Holds a warden id and name that the constructor sets and the getters read.
 */
package nz.lannerel.lockdown.utils;

public class ActivatedBy {
    String wardenId = "";
    String warden_name = "";

    public ActivatedBy(String wardenId, String warden_name) {
        this.wardenId = wardenId;
        this.warden_name = warden_name;
    }

    public String getWardenId() {
        return wardenId;
    }

    public String getWarden_name() {
        return warden_name;
    }
}
