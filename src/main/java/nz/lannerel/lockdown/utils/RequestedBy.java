/*
 * Holds the name and room of whoever asked for the lockdown, both fixed at construction with no
 * setters. The "" defaults are always overwritten by the constructor's arguments, which may be
 * null.
 */
package nz.lannerel.lockdown.utils;

public class RequestedBy {
    String name = "";
    String room = "";

    public RequestedBy(String name, String room) {
        this.name = name;
        this.room = room;
    }

    public String getName() {
        return name;
    }

    public String getRoom() {
        return room;
    }
}
