/*
 * Plays an array of drawable resources as a frame animation on the UI thread by reposting one
 * runnable. Frames change every frameDelay ms, the last frame is held for repeatDelay ms between
 * loops, and a listener is told when repeatCount loops are done. setAnimationFrames must be called
 * before startAnimation, which cancels any running chain and starts over.
 */
package um.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FrameImageView extends AppCompatImageView {
	
	private Drawable currentDrawable;
	/**
	 * frame animation time interval
	 */
	private long frameDelay = 70;
	/**
	 * Hold time between loops in ms; setRepeatNormalDelay copies frameDelay into it, so loops run
	 * on without an extra pause.
	 */
	private long repeatDelay = 500;
	private AnimationListener animationListener;
	private int[] frames;
	private int frameIndex;
	private int loopCount;
	/**
	 * if repeatCount == -1, repeat endlessly
	 */
	private int repeatCount = -1;
	// true while the last frame is held before the next loop starts
	private boolean holdFrame;

	public FrameImageView(Context context) {
		super(context);
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimationListener(AnimationListener listener) {
		this.animationListener = listener;
	}
	
	public void setRepeatNormalDelay() {
		this.repeatDelay = frameDelay;
	}
	
	public void setAnimationFrames(int[] frames) {
		this.frames = frames;
	}
	
	public void setRepeatCount(int count) {
		this.repeatCount = count;
	}
	
	public void startAnimation() {
		// Removing pending callbacks first keeps a restart from running two frame chains at once;
		// each start plays from the first frame with no loops counted.
		stopAnimation();
		frameIndex = -1;
		loopCount = 0;
		holdFrame = false;
		cacheDrawable();
		post(frameRunnable);
	}

	public void stopAnimation() {
		removeCallbacks(frameRunnable);
	}

	private void cacheDrawable() {
		currentDrawable = getDrawable();
	}
	
	private void notifyAnimationEnd() {
		if (animationListener != null) {
			animationListener.onAnimationEnd();
		}
	}

	private Runnable frameRunnable = new Runnable() {
		private void advanceFrame() {
			int framesCount = frames.length;
			// With no frames, nothing is drawn, nothing is reposted and the listener is not
			// called.
			if (framesCount == 0) {
				frameIndex = -1;
			} else if (!holdFrame) {
				frameIndex++;
				if (frameIndex >= framesCount) {
					holdFrame = true;
					loopCount++;
					frameIndex = frameIndex % framesCount;
				}
			} else {
				holdFrame = false;
			}
		}

		@Override
		public void run() {
			advanceFrame();
			if (holdFrame) {
				postDelayed(frameRunnable, repeatDelay);
				return;
			}
			if (frameIndex != -1) {
				setImageResource(frames[frameIndex]);
				// With repeatCount 0 the chain stops right after the first frame.
				if (repeatCount != -1 && loopCount >= repeatCount) {
					notifyAnimationEnd();
				} else {
					postDelayed(frameRunnable, frameDelay);
				}
			}
		}
	};
	
	public interface AnimationListener {
		
		void onAnimationEnd();
	}
}
