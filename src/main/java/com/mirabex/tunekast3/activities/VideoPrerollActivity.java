/*
 * Plays a pre-roll video from the intent's "uri" extra full screen and reports the outcome in a
 * VIDEO_STOP_ACTION broadcast carrying "success" and "displayed" extras. onCreate hands startVideo
 * to the base class; startVideo only loads the URI, and onPrepared hides the spinner and starts
 * the player. Errors clear hasNoErrors. Completion sets played, broadcasts the result and
 * finishes, while onDestroy broadcasts false/false if the video never completed.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class VideoPrerollActivity extends BaseAdActivity implements OnCompletionListener, OnPreparedListener{

	/**
	 * These action strings equal VideoActivity's, so receivers cannot tell the two activities
	 * apart by action.
	 */
	public static final String VIDEO_START_ACTION = "com.mirabex.tunekast1599_132.VideoActivity.StartAction";
	public static final String VIDEO_STOP_ACTION = "com.mirabex.tunekast1599_132.VideoActivity.StopAction";
	public static final String VIDEO_ACTIVITY_PRE_ROLL_VIDEO_TAG = "VideoActivityPreRollVideo";
	public static final String PREROLL_VIDEO_TYPE = "PREROLL_VIDEO_TYPE";
	public static final String PREROLL_VIDEO_RESET_TIMEOUT = "PREROLL_VIDEO_RESET_TIMEOUT";
	public static final String PREROLL_VIDEO_PARAMETERS = "PREROLL_VIDEO_PARAMETERS";

	public static final String URI_PARAMETER = "uri";
	public static final String FINISH_ON_COMPLETION_PARAMETER = "finish_on_completion";

	@InjectView(R.id.video_view)
	private VideoView videoView;
	/**
	 * Stays null until onPrepared stores the prepared player.
	 */
	private MediaPlayer mediaPlayer;
	@InjectView(R.id.video_progressbar)
	private View progressBar;
	@InjectView(R.id.video_textview)
	private TextView progressTextView;

	@Inject
	private ParserFactory parserFactory;

	private boolean finishOnCompletion;
	private Uri mUri;

	private boolean isStarted;
	/**
	 * Cleared by an error and read when the result broadcast is built.
	 */
	private boolean hasNoErrors = true;
	/**
	 * Set only in onCompletion; it keeps onDestroy from sending a second, failing result after a
	 * completed run.
	 */
	private boolean played = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//no title
		Window window = getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		//transparent
		window.setFormat(PixelFormat.TRANSLUCENT);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.video_preroll_activity);

		isStarted = false;

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VIDEO_START_ACTION));

		progressBar.setVisibility(View.VISIBLE);
		LogFactory.get().i(VideoPrerollActivity.class, "show ad video");

		addAdRequest(new Runnable() {
			@Override
			public void run() {
				startVideo();
			}
		});
	}

	/**
	 * Unlike VideoActivity this does not call start; playback begins in onPrepared.
	 */
	private void startVideo() {
		isStarted = true;

		String uri = "";

		if(getIntent().getExtras() != null) {
			uri = getIntent().getExtras().getString(URI_PARAMETER);
			finishOnCompletion = getIntent().getExtras().getBoolean(FINISH_ON_COMPLETION_PARAMETER,false);
		}
		if (TextUtils.isEmpty(uri)) {
			LogFactory.get().i(VideoPrerollActivity.class, "video url is empty - finish");
			finish();
		} else {
			LogFactory.get().i(VideoPrerollActivity.class, "video url=" + uri);

			videoView.setKeepScreenOn(true);
			progressBar.setKeepScreenOn(true);

			mUri = Uri.parse(uri);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			// VideoView reports errors to this inline listener, which clears hasNoErrors;
			// returning false leaves the error to VideoView's default handling.
			videoView.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					hasNoErrors = false;
					return false;
				}
			});
			videoView.setVideoURI(mUri);
			videoView.requestFocus();
		}
	}

	@Override
	protected boolean isPlayerStopped() {
		int currentState = audioServiceController.getRawAudioServiceState();
		return (currentState == 0 || currentState == 3) && !videoView.isPlaying();
	}

    @Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped on every pause and no position is saved, so after onResume the
		// prepared video starts again through onPrepared.
		videoView.stopPlayback();
		if(isFinishing()) {
			videoView.stopPlayback();
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VIDEO_STOP_ACTION));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resume reopens the URI, which leads to onPrepared and a fresh start.
		videoView.resume();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogFactory.get().i(VideoPrerollActivity.class, "Error");
		hasNoErrors = false;
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		played = true;
		setResult(RESULT_OK);

		// Because played was just set, "success" equals hasNoErrors: a clean run sends true/true,
		// a run after an error sends false/false. This uses a global broadcast, unlike the local
		// start broadcast in onCreate.
		Intent intent = new Intent();
		intent.setAction(VIDEO_STOP_ACTION);
		intent.putExtra("success",hasNoErrors && played);
		intent.putExtra("displayed",hasNoErrors);
		sendBroadcast(intent);

		finish();
	}

	@Override
	protected String getMyName() {
		return "VideoPrerollActivity";
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogFactory.get().i(VideoPrerollActivity.class, "Prepared");
		mediaPlayer = mp;
		progressTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		mediaPlayer.start();
	}

	@Override
	protected void onDestroy() {
		// Runs only when completion never happened, such as a close for an empty URI or
		// destruction mid-video.
		if(!played) {
			Intent intent = new Intent();
			intent.setAction(VIDEO_STOP_ACTION);
			intent.putExtra("success", false);
			intent.putExtra("displayed",false);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Window window = getWindow();
		// The fullscreen flag is set again after the configuration change.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// back is ignored while the pre-roll plays
	@Override
	public void onBackPressed() {

	}
}
