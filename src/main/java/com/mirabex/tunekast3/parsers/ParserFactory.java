/*
 * Reads and parses the whole assets file once, in the injected constructor, so the singleton holds
 * the result for the app's lifetime. A station object supplies the weather and traffic URLs. Each
 * entry of the blocks array becomes a Block. Its data is a CarouselBlockData wrapper for carousel
 * ids and the raw JSONObject otherwise, which is what BlockFactory and CarouselBlockController
 * cast back to.
 */
package com.mirabex.tunekast3.parsers;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.verticalui.CarouselBlockData;
import com.mirabex.tunekast3.verticalui.VerticalItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the screen data file shipped in the assets: the station profile and the blocks of the
 * vertical UI, each with its local id ("kind:item type") and data.
 */
@Singleton
public class ParserFactory {
	public static final String SCREEN_FILE = "screen.json";

	private final StationProfile stationProfile;
	private final List<VerticalItemView.Block> blocks = new ArrayList<>();

	@Inject
	public ParserFactory(Application application) {
		try (InputStream in = application.getAssets().open(SCREEN_FILE)) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// stream as one token.
			JSONObject screen = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			JSONObject station = screen.getJSONObject("station");
			// getString throws JSONException for a missing key, so both URLs are required, or the
			// whole read fails.
			stationProfile = new StationProfile(station.getString("weather_url"), station.getString("traffic_url"));
			JSONArray array = screen.getJSONArray("blocks");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				String id = json.getString("id");
				// Blocks keep their file order. This prefix test must agree with BlockFactory's
				// split on ':' so that both treat the same blocks as carousels.
				blocks.add(new VerticalItemView.Block(id, id.startsWith("carousel:") ? new CarouselBlockData(json) : json));
			}
		} catch (IOException | JSONException e) {
			// Any missing or malformed part aborts injection with an unchecked exception, so a
			// half-filled block list is never handed out.
			throw new IllegalStateException("cannot read " + SCREEN_FILE, e);
		}
	}

	public StationProfile getStationProfile() {
		return stationProfile;
	}

	public List<VerticalItemView.Block> getBlocks() {
		// Returns the live list, not a copy.
		return blocks;
	}

	public static class StationProfile {
		private final String weatherUrl;
		private final String trafficUrl;

		public StationProfile(String weatherUrl, String trafficUrl) {
			this.weatherUrl = weatherUrl;
			this.trafficUrl = trafficUrl;
		}

		public String getWeatherUrl() {
			return weatherUrl;
		}

		public String getTrafficUrl() {
			return trafficUrl;
		}
	}
}
