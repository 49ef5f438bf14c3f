/*
 * Holds ad requests back until the activity is in the foreground. addAdRequest queues a Runnable,
 * and onResume drains the queue in insertion order; onPause stops requests from running at once.
 * Subclasses report through isPlayerStopped whether their own player is idle, and canShowAd passes
 * that answer on to InterstitialController.
 */
package com.mirabex.tunekast3.activities;

import com.google.inject.Inject;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

/**
 * An activity that shows ads: its ad requests run in order once it is resumed.
 */
public abstract class BaseAdActivity extends RoboActivity {

	@Inject
	protected InterstitialController interstitialController;
	@Inject
	protected AudioServiceController audioServiceController;

	/**
	 * First in, first out; each request is removed before it runs, so it runs only once even if it
	 * queues another request.
	 */
	private final List<Runnable> adRequests = new ArrayList<>();
	private boolean resumed;

	/** Queues the request; it runs at once when the activity is already resumed. */
	protected void addAdRequest(Runnable request) {
		adRequests.add(request);
		if (resumed) {
			runAdRequests();
		}
	}

	private void runAdRequests() {
		while (!adRequests.isEmpty()) {
			adRequests.remove(0).run();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		runAdRequests();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so requests added from now on wait for the next onResume.
		resumed = false;
		super.onPause();
	}

	/** Whether an ad may be shown over this activity: no audio or video of its own plays. */
	public boolean canShowAd() {
		return isPlayerStopped();
	}

	protected abstract boolean isPlayerStopped();

	protected abstract String getMyName();
}
