/*
 * Maps the numeric statuses to names for display. Any code not listed prints as UNKNOWN with its
 * number; for example, 3 gives UNKNOWN(3).
 */
package com.mirabex.tunekast3.utils.ads;

/**
 * Names of the interstitial statuses given to {@link AdStatusListener}.
 */
public final class Status {
	private Status() {
	}

	public static String print(int status) {
		switch (status) {
			case 1: return "RECEIVED";
			case 2: return "FAILED_TO_RECEIVE";
			case 4: return "FAILED_TO_SHOW";
			case 5: return "STARTED";
			case 6: return "CLOSED";
			case 9: return "NO_MORE_PROVIDERS";
			default: return "UNKNOWN(" + status + ")";
		}
	}
}
