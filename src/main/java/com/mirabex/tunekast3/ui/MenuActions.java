/*
 * Holds only string constants, pairing each menu action name with the analytics event reported for
 * it.
 */
package com.mirabex.tunekast3.ui;

/**
 * Names of the menu actions and their events, sent with menuItemClicked.
 */
public final class MenuActions {
	public static final String WEATHER_MENU_NAME = "weather";
	public static final String EVENT_WEATHER = "event_weather";
	public static final String TRAFFIC_NAME = "traffic";
	public static final String EVENT_TRAFFIC = "event_traffic";

	private MenuActions() {
	}
}
