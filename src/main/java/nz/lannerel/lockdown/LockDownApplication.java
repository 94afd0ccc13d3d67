package nz.lannerel.lockdown;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application class: keeps whether one of the app's screens is in front, and sets up the image
 * loader the picture screens use.
 */
public class LockDownApplication extends Application {

    public static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
