/*
 * A callback whose int return value lets the listener steer the controller after each status.
 */
package com.mirabex.tunekast3.utils.ads;

/**
 * Told each status of an interstitial (see {@link Status}); answering 101 to "received" has the
 * ad displayed.
 */
public interface AdStatusListener {
	int onStatusChanged(int status, Object... params);
}
