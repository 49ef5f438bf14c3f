/*
 * Resolves a place name to a string-array resource by name at runtime. AdInterstitialPlace walks
 * that array one provider per call and keeps its position, so each retry moves further down the
 * waterfall.
 */
package com.mirabex.tunekast3.controllers;

import android.app.Activity;
import android.content.Context;

/**
 * The app's ad configuration: for each place a string-array of the same name, one provider's
 * pre-roll video URL an item in waterfall order; an empty item is a provider with no ad.
 */
public class AdManager {

	/**
	 * getIdentifier returns 0 when no array has that name, and getStringArray then throws
	 * Resources.NotFoundException.
	 */
	public static String[] getProviders(Context context, String placeName) {
		return context.getResources().getStringArray(
				context.getResources().getIdentifier(placeName, "array", context.getPackageName()));
	}

	/** A place where an interstitial shows, and how far down its waterfall it has gone. */
	public static class AdInterstitialPlace {
		private final String name;
		private final String screenName;
		private final Activity activity;
		private final String[] providers;
		/**
		 * Index of the next provider to hand out. It only grows, so a place is used up once;
		 * starting over needs a new place.
		 */
		private int provider = 0;

		public AdInterstitialPlace(String name, String screenName, Activity activity) {
			this.name = name;
			this.screenName = screenName;
			this.activity = activity;
			this.providers = getProviders(activity, name);
		}

		public Activity getActivity() {
			return activity;
		}

		/** The next provider's URL ("" for one with no ad), or null when none is left. */
		public String nextProvider() {
			// For example, with two providers the calls return providers[0], then providers[1],
			// then null on every later call.
			return provider < providers.length ? providers[provider++] : null;
		}
	}
}
