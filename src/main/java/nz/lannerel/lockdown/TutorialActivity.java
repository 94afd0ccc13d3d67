/*
 * Shows a looping GIF tutorial and moves on to GetStartedActivity after a timer that the
 * animation's first completed loop starts.
 */
package nz.lannerel.lockdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Plays teacher_help.gif from assets, then opens GetStartedActivity 5 seconds after the first
 * animation loop completes.
 */
public class TutorialActivity extends Activity {
	
	GifImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_);
		
		imageView = (GifImageView)findViewById(R.id.GifImage);
		try {
			GifDrawable gifFromAssets = new GifDrawable( getAssets(), "teacher_help.gif" );
			imageView.setImageDrawable(gifFromAssets);
			gifFromAssets.addAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationCompleted(int loopNumber) {
					// Told after every loop: only the first one schedules Get started.
					gifFromAssets.removeAnimationListener(this);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(TutorialActivity.this, GetStartedActivity.class);
							startActivity(intent);
							finish();
						}
					}, 5000);
				
				}
			});
		} catch (IOException e) {
			// If the asset cannot be opened, the error is printed and no timer is set, so this
			// screen does not move on by itself.
			e.printStackTrace();
		}
	}
}
