/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif:android-gif-drawable), an AAR with a
 * native decoder that cannot be used as a plain jar: only the members this app calls.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {

	/**
	 * Called when a loop of the animation has completed.
	 *
	 * @param loopNumber the 0-based number of the loop that has completed
	 */
	void onAnimationCompleted(int loopNumber);
}
