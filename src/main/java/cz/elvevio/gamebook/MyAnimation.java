/*
 * Frame-by-frame animation for an ImageView, driven by a java.util.Timer. start schedules a
 * fixed-rate task that moves to the UI thread, shows the next frame in the owner view, asks the
 * gamebook to update its background image view, and wraps back to the first frame. setOwnerView
 * and at least one addFrame must come before start, because the task uses both. stop cancels the
 * timer.
 */
package cz.elvevio.gamebook;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyAnimation {
	private List<Drawable> frameList;
	private ImageView ownerView;
	private Timer timer;
	private MainActivity activity;
	private int curIndex = 0;

	public MyAnimation(MainActivity activity) {
		this.activity = activity;
		this.frameList = new ArrayList<Drawable>();
	}

	public void addFrame(Drawable drawable) {
		frameList.add(drawable);
	}

	public void clear() {
		frameList.clear();
	}

	/**
	 * Starts animation.
	 * 
	 * @param timerResetTime period between frames in milliseconds
	 */
	public void start(int timerResetTime) {
		// Cancelling any previous timer first keeps two timers from advancing the same curIndex.
		if (timer != null)
			timer.cancel();
		curIndex = 0;
		timer = new Timer();

		// An initial delay of 0 shows the first frame immediately, then a new frame every
		// timerResetTime ms.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				// TimerTask runs on the timer's background thread, and views may only be changed
				// on the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getOwnerView().setImageDrawable(
								frameList.get(curIndex++));
						activity.gamebook.updateBackgroundImageView();
						
						// With 3 frames, frames 0, 1 and 2 are shown, then curIndex reaches 3 and
						// resets to 0.
						if (curIndex == frameList.size())
							curIndex = 0;
					}
				});
			}
		}, 0, timerResetTime);
	}
	
	public void stop(){
		if (timer != null){
			this.timer.cancel();
			this.timer = null;
		}
	}

	public ImageView getOwnerView() {
		return ownerView;
	}

	public void setOwnerView(ImageView ownerView) {
		this.ownerView = ownerView;
	}

}
