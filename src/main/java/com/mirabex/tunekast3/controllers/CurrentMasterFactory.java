/*
 * Copies six string fields from one screen-data block into an immutable
 * CurrentPlayingDisplayableItem. BlockFactory hands that item to the current-playing cell and uses
 * its image URL and MD5 to load the cell's image.
 */
package com.mirabex.tunekast3.controllers;

import org.json.JSONObject;

/**
 * Makes the current playing item that the current-playing cell shows, from its block in the
 * screen data file.
 */
public class CurrentMasterFactory {

	/**
	 * optString gives an empty string for a missing key, so no field is ever null. dest_type
	 * becomes the cell type and url becomes the cell URL.
	 */
	public static CurrentPlayingDisplayableItem create(JSONObject json) {
		return new CurrentPlayingDisplayableItem(json.optString("dest_type"), json.optString("url"),
				json.optString("title"), json.optString("description"), json.optString("img_url"),
				json.optString("img_md5"));
	}

	/**
	 * Plain value holder; the getters return the fields as parsed, without checks.
	 */
	public static class CurrentPlayingDisplayableItem {
		private final String cellAtmType;
		private final String cellAtmUrl;
		private final String title;
		private final String description;
		private final String cellImageUrl;
		private final String cellImageMd5;

		public CurrentPlayingDisplayableItem(String cellAtmType, String cellAtmUrl, String title,
				String description, String cellImageUrl, String cellImageMd5) {
			this.cellAtmType = cellAtmType;
			this.cellAtmUrl = cellAtmUrl;
			this.title = title;
			this.description = description;
			this.cellImageUrl = cellImageUrl;
			this.cellImageMd5 = cellImageMd5;
		}

		public String playDisplayableGetCellAtmType() {
			return cellAtmType;
		}

		public String playDisplayableGetCellAtmUrl() {
			return cellAtmUrl;
		}

		public String playDisplayableGetTitle() {
			return title;
		}

		public String playDisplayableGetDescription() {
			return description;
		}

		public String playDisplayableGetCellImageUrl() {
			return cellImageUrl;
		}

		public String playDisplayableGetCellImageMd5() {
			return cellImageMd5;
		}
	}
}
