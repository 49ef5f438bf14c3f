/*
 * Builds the main screen in onCreate. It inflates the layout, lets BlockFactory turn the parsed
 * blocks into cells inside the vertical_ui container, then registers two local receivers that stay
 * live until onDestroy. Cells report clicks as local broadcasts. The item receiver picks
 * VideoActivity or the shared AudioServiceController from the action_type extra, and the menu
 * receiver opens nxt_scrn_url with ACTION_VIEW. Cells reach the station profile and the audio
 * controller through the two getters.
 */
package com.mirabex.tunekast3.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.verticalui.BlockFactory;
import com.mirabex.tunekast3.verticalui.VerticalUiController;

import roboguice.activity.RoboActivity;

/**
 * The start screen: the vertical UI built from the screen data file. It hands the cells' clicks
 * on: a video opens VideoActivity, a radio or an episode plays, a menu item opens its URL.
 */
public class MainActivity extends RoboActivity {
	/**
	 * Receivers match on these exact action strings, so senders must use the constants rather than
	 * their own copies.
	 */
	public static final String ITEM_CLICKED_ACTION = "com.mirabex.tunekast1599_132.sliderOrCurrentMasterItemClicked";
	public static final String MENU_ITEM_CLICKED_ACTION = "com.mirabex.tunekast1599_132.menuItemClicked";

	@Inject
	private ParserFactory parserFactory;
	@Inject
	private AudioServiceController audioServiceController;

	private final BroadcastReceiver itemClickedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other type, or a missing one, is ignored. url is null when the extra is absent.
			String type = intent.getStringExtra("action_type");
			String url = intent.getStringExtra("action_url");
			if ("video".equals(type)) {
				startActivity(new Intent(MainActivity.this, VideoActivity.class).putExtra(VideoActivity.URI_PARAMETER, url));
			} else if ("radio".equals(type)) {
				audioServiceController.playRadio(url);
			} else if ("episode".equals(type)) {
				audioServiceController.playEpisode(url);
			}
		}
	};

	private final BroadcastReceiver menuItemClickedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Opens whatever app handles the URL; startActivity throws ActivityNotFoundException
			// when no app does.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("nxt_scrn_url"))));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// The blocks come from the singleton ParserFactory, which parsed them when it was
		// injected; cells are added to the container in file order.
		new BlockFactory(new VerticalUiController(this))
				.build(parserFactory.getBlocks(), findViewById(R.id.vertical_ui));
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
		local.registerReceiver(itemClickedReceiver, new IntentFilter(ITEM_CLICKED_ACTION));
		local.registerReceiver(menuItemClickedReceiver, new IntentFilter(MENU_ITEM_CLICKED_ACTION));
	}

	@Override
	protected void onDestroy() {
		// Unregisters the same receiver instances that onCreate registered, before
		// super.onDestroy.
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
		local.unregisterReceiver(itemClickedReceiver);
		local.unregisterReceiver(menuItemClickedReceiver);
		super.onDestroy();
	}

	public ParserFactory.StationProfile getStationProfile() {
		return parserFactory.getStationProfile();
	}

	public AudioServiceController getAudioServiceController() {
		return audioServiceController;
	}
}
