package nz.lannerel.lockdown.utils;

import android.os.Build;

/**
 * Tells which permission model the device runs.
 */
public class Permissions {

    private static final Permissions instance = new Permissions();

    public static Permissions getInstance() {
        return instance;
    }

    /**
     * @return true from Android 6 (Marshmallow) on, where permissions are asked at run time
     */
    public boolean isMarshMallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
