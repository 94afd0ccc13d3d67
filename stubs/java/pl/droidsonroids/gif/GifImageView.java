/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif:android-gif-drawable), an AAR with a
 * native decoder that cannot be used as a plain jar: a plain ImageView with the constructors used
 * when it is inflated from layout XML.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
