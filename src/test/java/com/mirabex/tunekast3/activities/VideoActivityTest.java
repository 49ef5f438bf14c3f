/*
 * Robolectric tests of the preroll flow in front of the video screen. Each test starts
 * VideoActivity with a uri extra and optional preroll settings. It then reads Robolectric's record
 * of started activities and broadcasts to see whether a preroll activity was launched first.
 * started() takes a visible close button as the sign that the main video has begun, and video()
 * reads the URI the activity set on its VideoView. Launch.play is reused to complete a preroll,
 * and the main looper is idled so that posted work is done before asserting.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.mirabex.tunekast3.Launch;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * The main video's URI; comparing the view's URI with it shows that the main video, not a
     * preroll, was loaded.
     */
    private static final String VIDEO = "http://localhost/video.mp4";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Because the posted work has run by the time this returns, the activity has already decided
     * whether to start a preroll.
     */
    private VideoActivity startVideoActivity(Intent intent) {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent videoIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("uri", VIDEO);
    }

    private static ShadowVideoView video(Activity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.video_view));
    }

    /**
     * Every started() assertion rests on this one view's visibility, so changing how the close
     * button is shown changes all of them.
     */
    private static boolean started(VideoActivity activity) {
        return activity.findViewById(R.id.video_close).getVisibility() == View.VISIBLE;
    }

    @Test
    public void preRollPlaysThenTheVideoStarts() throws Exception {
        VideoActivity activity = startVideoActivity(videoIntent());
        assertFalse(started(activity));

        // the empty first provider fails (2), the second is received (1) and displayed
        Intent preroll = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPrerollActivity.class.getName(), preroll.getComponent().getClassName());
        assertEquals("http://localhost:8080/preroll.mp4", preroll.getStringExtra("uri"));
        // The activity does not finish on back while its preroll is pending; the same call at the
        // end of the test does finish it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        VideoPrerollActivity prerollActivity = Robolectric.buildActivity(VideoPrerollActivity.class, preroll).setup().get();
        ShadowVideoView prerollVideo = video(prerollActivity);
        assertEquals("http://localhost:8080/preroll.mp4", prerollVideo.getVideoURIString());
        // play fires prepared and then completion on the preroll's view, after which the preroll
        // activity is expected to be finishing.
        Launch.play(prerollActivity);
        assertTrue(prerollActivity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one global broadcast is expected, reporting the preroll with both success and
        // displayed set to true.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getBooleanExtra("success", false));
        assertTrue(sent.get(0).getBooleanExtra("displayed", false));

        assertTrue(started(activity));
        assertEquals(VIDEO, video(activity).getVideoURIString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typesZeroAndOneWaitForTheDelaySinceTheLastAd() {
        // With type 0 and a reset timeout of 300, a last ad 200000 ms ago gives no preroll, while
        // one 400000 ms ago starts a preroll, so the threshold lies between the two, consistent
        // with 300 s (300000 ms).
        Intent intent = videoIntent().putExtra("PREROLL_VIDEO_TYPE", 0).putExtra("PREROLL_VIDEO_RESET_TIMEOUT", 300);
        InterstitialController ads = RoboGuice.getInjector(app).getInstance(InterstitialController.class);
        ads.prefs().videoEpisodePreRollVideoLastPlayTime().set(Calendar.getInstance().getTimeInMillis() - 200000);
        assertTrue(started(startVideoActivity(intent)));
        // assertNull also proves that no other activity of any kind was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        ads.prefs().videoEpisodePreRollVideoLastPlayTime().set(Calendar.getInstance().getTimeInMillis() - 400000);
        // Both activities run in one test, but the first started nothing, so the next started
        // intent belongs to the second.
        assertFalse(started(startVideoActivity(intent)));
        assertEquals(VideoPrerollActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPreRollLeftUnplayedFailsAndTheWaterfallRunsOut() {
        // Type 1 with no saved play time still starts a preroll, which is built from the next
        // started intent.
        VideoActivity activity = startVideoActivity(videoIntent().putExtra("PREROLL_VIDEO_TYPE", 1));
        ActivityController<VideoPrerollActivity> preroll =
                Robolectric.buildActivity(VideoPrerollActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Tearing the preroll down without playing it means its video never completes; the test
        // expects that to be reported as neither successful nor displayed.
        preroll.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertFalse(sent.getBooleanExtra("success", true));
        assertFalse(sent.getBooleanExtra("displayed", true));
        // 4 (not 6: no ad time is saved), then no provider is left: 9 starts the video
        InterstitialController ads = RoboGuice.getInjector(app).getInstance(InterstitialController.class);
        // The failed preroll leaves the last play time at 0.
        assertEquals(0, ads.prefs().videoEpisodePreRollVideoLastPlayTime().get());
        assertTrue(started(activity));
        assertEquals(VIDEO, video(activity).getVideoURIString());
    }

    @Test
    public void noPreRollIsShownWhileTheRadioPlays() {
        String radio = "http://localhost/radio.mp3";
        // Without media info for this URL, the shadow player would not treat the radio stream as
        // playable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioServiceController audio = RoboGuice.getInjector(app).getInstance(AudioServiceController.class);
        audio.playRadio(radio);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isRadioPlaying());

        VideoActivity activity = startVideoActivity(videoIntent());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(started(activity));
    }

    @Test
    public void anEmptyUriFinishesAndCompletionFinishesWhenAsked() {
        Intent noUri = new Intent(app, VideoActivity.class).putExtra("PREROLL_VIDEO_TYPE", 2);
        assertTrue(startVideoActivity(noUri).isFinishing());

        VideoActivity activity = startVideoActivity(videoIntent().putExtra("PREROLL_VIDEO_TYPE", 2)
                .putExtra("finish_on_completion", true));
        // Completion is fired with a null player, so the activity's completion handling must not
        // touch the player.
        video(activity).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
        // finish_on_completion makes completion finish the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aVideoLeftAndReturnedToPlaysOnFromItsPosition() {
        ActivityController<VideoActivity> controller =
                Robolectric.buildActivity(VideoActivity.class, videoIntent().putExtra("PREROLL_VIDEO_TYPE", 2)).setup();
        VideoView view = controller.get().findViewById(R.id.video_view);
        // The test expects the activity to keep the 5000 ms position across pause, stop, restart,
        // start and resume, and to be playing again afterwards.
        view.seekTo(5000);
        controller.pause().stop().restart().start().resume();
        assertTrue(view.isPlaying());
        assertEquals(5000, view.getCurrentPosition());
    }
}
