package nz.lannerel.lockdown.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import nz.lannerel.lockdown.R;

/**
 * Utility class for keeping the utility methods
 */
public class Utility {

	// ------------------------------------------------------------------------
	// Method: isNetworkAvailable
	/**Check whether network is available or not .
	 * 
	 * @param context reference
	 * @return true or false
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean network = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				// Returns true as soon as any network reports CONNECTED. A missing service or any
				// exception gives false.
				NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							network = true;
							return network;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return network;
	}

	// ------------------------------------------------------------------------
	// end of : isNetworkAvailable
	// ------------------------------------------------------------------------

	/**
	 * Email ID validation
	 * 
	 * @param email_id
	 * @return
	 */
	public static boolean emailValidation(String email_id) {
		// matches() requires the whole string to fit the pattern, not just a part of it. email_id
		// must not be null.
		return Patterns.EMAIL_ADDRESS.matcher(email_id).matches();
	}

	/**
	 * Replace the lockdown fragment container with the given fragment
	 * 
	 * @param context
	 * @param fragment
	 * @param addToBackStack
	 */
	public static void replaceFragment(FragmentActivity context, Fragment fragment, boolean addToBackStack) {

		FragmentManager fragmentManager = context.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Both the tag and the back stack name are the class name, so findFragmentByTag with that
		// name finds this fragment. replace removes every fragment already in the container.
		fragmentTransaction.replace(R.id.lockdown_fragment, fragment, fragment.getClass().getName());
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(fragment.getClass().getName());
		}
		// commit is carried out later, not at once. Calling it after the activity has saved its
		// state throws IllegalStateException.
		fragmentTransaction.commit();
	}

	/**
	 * Setting display option for Universal image loader
	 * 
	 * @return DisplayImageOptions parameter
	 */
	public static DisplayImageOptions setDisplayOptions() {
		// A 500 ms fade. RGB_565 uses 2 bytes per pixel and drops alpha, so a 1000x1000 photo
		// takes about 2 MB instead of 4 MB.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(500)).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true).build();
	}
}
