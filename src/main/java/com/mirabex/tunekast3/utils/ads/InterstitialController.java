/*
 * Runs one step of a waterfall per createInterstitial call. It takes the place's next provider,
 * reports the outcome as a status code and, on a 101 answer to RECEIVED, plays the URL in
 * VideoPrerollActivity. Nothing here loops, so moving on after status 2 or 4 needs another call to
 * createInterstitial. Show results arrive as broadcasts: a local one when playback starts and an
 * unexported app-wide one when it stops. Prefs keeps ad values in the private "ads" preferences.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.activities.BaseAdActivity;
import com.mirabex.tunekast3.activities.VideoPrerollActivity;
import com.mirabex.tunekast3.controllers.AdManager;

/**
 * Runs a place's pre-roll waterfall: each provider's ad is received, then shown in
 * VideoPrerollActivity; the statuses go to the place's {@link AdStatusListener}.
 */
@Singleton
public class InterstitialController {

	private final Application application;

	@Inject
	public InterstitialController(Application application) {
		this.application = application;
	}

	public AdManager.AdInterstitialPlace createAdInterstitialPlace(String name, String screenName, Activity activity) {
		return new AdManager.AdInterstitialPlace(name, screenName, activity);
	}

	/** Asks the place's next provider: none left gives 9, one with no ad 2, else 1. */
	public void createInterstitial(AdManager.AdInterstitialPlace place, AdStatusListener listener) {
		// Advances the place's index even if the ad is never shown, so a retry always asks the
		// next provider.
		String url = place.nextProvider();
		if (url == null) {
			listener.onStatusChanged(9);
		} else if (TextUtils.isEmpty(url)) {
			listener.onStatusChanged(2);
		} else if (listener.onStatusChanged(1) == 101) {
			show(place.getActivity(), url, listener);
		}
	}

	/** Plays the ad in VideoPrerollActivity: 5 when it starts, 6 when it was displayed, else 4. */
	private void show(Activity activity, String url, final AdStatusListener listener) {
		// A finishing activity, or a BaseAdActivity whose own player is not stopped, cannot host
		// the ad. Either reports FAILED_TO_SHOW without starting anything.
		if (activity.isFinishing()
				|| (activity instanceof BaseAdActivity && !((BaseAdActivity) activity).canShowAd())) {
			listener.onStatusChanged(4);
			return;
		}
		final LocalBroadcastManager local = LocalBroadcastManager.getInstance(application);
		// Both receivers are registered before the activity starts, so neither broadcast is
		// missed. Each unregisters itself after its first delivery, so one show gives at most one
		// STARTED and one stop status.
		local.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				local.unregisterReceiver(this);
				listener.onStatusChanged(5);
			}
		}, new IntentFilter(VideoPrerollActivity.VIDEO_START_ACTION));
		// Registered on the application context, so the stop result still arrives after the
		// showing activity is gone. Being unexported, it only receives broadcasts sent from within
		// the app.
		application.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				application.unregisterReceiver(this);
				// A stop broadcast without the displayed extra counts as not displayed, so it
				// reports 4.
				listener.onStatusChanged(intent.getBooleanExtra("displayed", false) ? 6 : 4);
			}
		}, new IntentFilter(VideoPrerollActivity.VIDEO_STOP_ACTION), Context.RECEIVER_NOT_EXPORTED);
		activity.startActivity(new Intent(activity, VideoPrerollActivity.class)
				.putExtra(VideoPrerollActivity.URI_PARAMETER, url));
	}

	public Prefs prefs() {
		return new Prefs();
	}

	/** The ad preferences, kept in SharedPreferences. */
	public class Prefs {
		public LongPreference videoEpisodePreRollVideoLastPlayTime() {
			return new LongPreference("videoEpisodePreRollVideoLastPlayTime");
		}
	}

	public class LongPreference {
		private final String key;

		LongPreference(String key) {
			this.key = key;
		}

		private SharedPreferences preferences() {
			return application.getSharedPreferences("ads", Context.MODE_PRIVATE);
		}

		/**
		 * Returns 0 when the key was never set.
		 */
		public long get() {
			return preferences().getLong(key, 0);
		}

		public void set(long value) {
			// apply() writes to disk asynchronously, but a get() right after it already sees the
			// new value.
			preferences().edit().putLong(key, value).apply();
		}
	}
}
