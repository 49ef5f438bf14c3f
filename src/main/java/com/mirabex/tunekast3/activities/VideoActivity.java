/*
 * Plays the video named by the intent's "uri" extra full screen, optionally after an interstitial
 * pre-roll ad. onCreate sets up the window and hands checkAndShowPreRollVideo to the base class.
 * That method either requests an ad through interstitialController or goes straight to startVideo,
 * and the ad listener calls startVideo once the ad closes or no provider is left. isStarted marks
 * that playback has begun: until then back is ignored, and onPause/onResume use it with position
 * to continue the video. Start and stop are announced by local broadcasts, the stop only when the
 * activity is finishing.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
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
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.ads.AdStatusListener;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.ads.Status;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.util.Calendar;

import roboguice.inject.InjectView;

public class VideoActivity extends BaseAdActivity implements OnCompletionListener, OnPreparedListener, OnErrorListener{

	/**
	 * These action strings equal VideoPrerollActivity's, so a receiver registered for one hears
	 * both activities.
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
	@InjectView(R.id.video_progressbar)
	private View progressBar;
	@InjectView(R.id.video_textview)
	private TextView progressTextView;
	@InjectView(R.id.video_close)
	private View closeButton;

	@Inject
	private ParserFactory parserFactory;

	/**
	 * -1 means the intent gave no type; 0 and 1 throttle the ad by elapsed time, and any other
	 * value skips the ad.
	 */
	private int prerollVideoType = -1;
	/**
	 * Given in seconds and multiplied by 1000 before being compared with millisecond timestamps.
	 */
	private long prerollVideoRestartDelay = 0;

	private boolean finishOnCompletion;
	private Uri mUri;

	private boolean isStarted;
	/**
	 * Milliseconds into the video, saved by onPause and sought back to by onResume.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//no title
		Window window = getWindow();
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		//transparent
		window.setFormat(PixelFormat.TRANSLUCENT);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.video_activity);

		isStarted = false;

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VIDEO_START_ACTION));

		// Hidden until startVideo runs; together with the isStarted check in onBackPressed this
		// keeps the user here during the ad phase.
		closeButton.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);
		LogFactory.get().i(VideoActivity.class, "show ad video");

		prerollVideoType = getIntent().getIntExtra(PREROLL_VIDEO_TYPE, -1);
		prerollVideoRestartDelay = getIntent().getIntExtra(PREROLL_VIDEO_RESET_TIMEOUT, 0);

		// The pre-roll decision is not run here but given to the base class as a runnable.
		addAdRequest(new Runnable() {
			@Override
			public void run() {
				checkAndShowPreRollVideo();
			}
		});
	}

	/**
	 * Example: type 1 with timeout 300 gives 300000 ms; if the last pre-roll was stamped 200000 ms
	 * ago the video starts at once, if 400000 ms ago an ad is requested. Type -1 requests an ad
	 * every time.
	 */
	private void checkAndShowPreRollVideo() {

		if(prerollVideoType == -1) {
			requestPreRollVideo();
		} else if (prerollVideoType == 1 || prerollVideoType == 0) {
			long lastPlayTime = interstitialController.prefs().videoEpisodePreRollVideoLastPlayTime().get();
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The comparison is strict, so an elapsed time exactly equal to the delay still skips
			// the ad.
			if (((currentTime - lastPlayTime) > (prerollVideoRestartDelay * 1000))) {
				requestPreRollVideo();
			} else {
				startVideo();
			}
		} else {
			startVideo();
		}
	}

	/**
	 * Only the throttled types write the stamp, so runs with type -1 leave the value read by
	 * checkAndShowPreRollVideo untouched.
	 */
	private void saveStartPreRollTimeIfNeeded() {
		if(prerollVideoType == 1 || prerollVideoType == 0) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			interstitialController.prefs().videoEpisodePreRollVideoLastPlayTime().set(currentTime);
		}
	}


	/**
	 * Kept in a field so the failure branches of the listener can ask again for the same place.
	 */
	private AdManager.AdInterstitialPlace prerollVideoPlace;
	private void requestPreRollVideo() {

		prerollVideoPlace = interstitialController.createAdInterstitialPlace("ad_before_video", "video", this);
		interstitialController.createInterstitial(prerollVideoPlace, adStatusListener);
	}

	private  AdStatusListener adStatusListener = new AdStatusListener(){

		@Override
		public int onStatusChanged(int status, Object... params) {
			String statusName = Status.print(status);
			String myName = getMyName();
			int result = 100;

			switch(status){
				// received
				case 1:
					LogFactory.get().i(InterstitialController.class, statusName + ": Video Interstitial " + myName + " received, display");
					result = 101;
					break;

				// failed to receive
				case 2:
					LogFactory.get().i(InterstitialController.class, "Fail to receive Video Interstitial (" + myName + ")");
					// Each failure asks again for the same place with this same listener; the
					// video itself starts only on status 6 or 9.
					interstitialController.createInterstitial(prerollVideoPlace, adStatusListener);
					break;

				// failed to show
				case 4:
					LogFactory.get().i(InterstitialController.class, statusName + ": Fail to show Video Interstitial at " + myName);
					interstitialController.createInterstitial(prerollVideoPlace, adStatusListener);
					break;

				// started
				case 5:
					LogFactory.get().i(InterstitialController.class, statusName + ": Ad Video Interstitial started at " + myName);
					break;

				// closed
				case 6:
					LogFactory.get().i(InterstitialController.class, statusName + ": Ad Video Interstitial closed at " + myName);
					// The stamp is written after the ad closes and before the video starts, so the
					// next throttle check measures from this moment.
					saveStartPreRollTimeIfNeeded();
					startVideo();
					break;

				// no more ad providers
				case 9:
					LogFactory.get().i(InterstitialController.class, statusName + ": No more ad providers - show video at " + myName);
					startVideo();
					break;

				default:
					LogFactory.get().i(InterstitialController.class, statusName + ": Video Interstitial " + myName + ", status does not processed");
					break;
			}

			return result;
		}
	};

	/**
	 * Extras are read here, not in onCreate; without extras the URI stays empty and
	 * finishOnCompletion stays false.
	 */
	private void startVideo() {
		isStarted = true;
		closeButton.setVisibility(View.VISIBLE);

		String uri = "";

		if(getIntent().getExtras() != null) {
			uri = getIntent().getExtras().getString(URI_PARAMETER);
			finishOnCompletion = getIntent().getExtras().getBoolean(FINISH_ON_COMPLETION_PARAMETER,false);
		}
		// TextUtils.isEmpty covers both a missing extra (null) and an empty string, and either
		// closes the activity without playing.
		if (TextUtils.isEmpty(uri)) {
			LogFactory.get().i(VideoActivity.class, "video url is empty - finish");
			finish();
		} else {
			LogFactory.get().i(VideoActivity.class, "video url=" + uri);

			videoView.setKeepScreenOn(true);
			progressBar.setKeepScreenOn(true);
			closeButton.setKeepScreenOn(true);

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			mUri = Uri.parse(uri);
			// Listeners are attached before setVideoURI so the prepared, error and completion
			// callbacks reach this activity.
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			videoView.setOnErrorListener(this);
			videoView.setVideoURI(mUri);

			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();

			// VideoView starts playback once the URI has been prepared.
			videoView.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing until startVideo has set isStarted.
		if(isStarted){
			super.onBackPressed();
		}
	}

	@Override
	protected boolean isPlayerStopped() {
		int currentState = audioServiceController.getRawAudioServiceState();
		// True only when the raw audio state is 0 or 3 and the video view is not playing.
		return (currentState == 0 || currentState == 3) && !videoView.isPlaying();
	}

    @Override
	protected void onPause() {
		super.onPause();
		// The position is taken before pausing so onResume can seek back to it.
		position = videoView.getCurrentPosition();
		videoView.pause();
		// Playback is released and the stop announced only when finishing; an ordinary pause keeps
		// the player for onResume.
		if(isFinishing()) {
			videoView.stopPlayback();
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(VIDEO_STOP_ACTION));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the video that onPause paused and, once it has started, plays on from its position.
		videoView.resume();
		// Before startVideo has run there is no video to seek, so only resume is called.
		if(isStarted) {
			videoView.seekTo(position);
			videoView.start();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogFactory.get().i(VideoActivity.class, "Error");
		// Returning false leaves the error to VideoView's default handling.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// RESULT_OK is set whenever the video reaches its end, but the activity closes only if the
		// intent asked for it.
		setResult(RESULT_OK);
		if(finishOnCompletion) {
			finish();
		}
	}

	@Override
	protected String getMyName() {
		return "VideoActivity";
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogFactory.get().i(VideoActivity.class, "Prepared");
		// The spinner and its text stay visible from onCreate until the player is prepared.
		progressBar.setVisibility(View.GONE);
		progressTextView.setVisibility(View.GONE);
	}
}
