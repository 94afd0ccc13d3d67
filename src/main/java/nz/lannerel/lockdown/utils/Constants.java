/*
 * Holds app-wide static values; the private constructor stops the class from being instantiated.
 */
package nz.lannerel.lockdown.utils;

public class Constants {

    public static final String[] IMAGES = new String[]{};

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;

    }
    public static boolean Notification_trigger=false;
    private Constants() {
    }
}
