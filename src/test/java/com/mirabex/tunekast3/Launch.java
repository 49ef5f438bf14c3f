/*
 * Runs as a single Robolectric test method that drives the app like a console session. It listens
 * on the local broadcast bus and starts one activity. It then alternates between starting whatever
 * activity the last step asked for and completing the video of each activity not yet played, until
 * a full pass changes nothing. start and play both idle the main looper before printing the
 * content view, so each printed tree includes work that was posted as well as the lifecycle calls.
 */
package com.mirabex.tunekast3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command, not a test: starts the activity that -Dactivity names (MainActivity by
 * default; VideoActivity or VideoPrerollActivity with -Duri=...) under Robolectric, plays the
 * host's part and prints each screen and each broadcast sent.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only these four actions are printed; any other local broadcast goes unseen here.
        IntentFilter local = new IntentFilter(MainActivity.ITEM_CLICKED_ACTION);
        local.addAction(MainActivity.MENU_ITEM_CLICKED_ACTION);
        local.addAction(VideoActivity.VIDEO_START_ACTION);
        local.addAction(VideoActivity.VIDEO_STOP_ACTION);
        // Delivery is posted to the main looper, so these lines appear only when start or play
        // idles it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("local broadcast: " + intent + " " + intent.getExtras());
            }
        }, local);

        // The name is appended to the activities package, so -Dactivity takes a simple class name;
        // an unknown name throws ClassNotFoundException before anything starts.
        Intent intent = new Intent(app, Class.forName("com.mirabex.tunekast3.activities."
                + System.getProperty("activity", "MainActivity")));
        // Without -Duri the intent carries no uri extra at all, not an empty one.
        if (System.getProperty("uri") != null) {
            intent.putExtra("uri", System.getProperty("uri"));
        }
        // shown keeps every started activity in start order; played marks those whose video was
        // already completed, so play never runs twice on one activity.
        List<Activity> shown = new ArrayList<>();
        shown.add(start(intent));
        List<Activity> played = new ArrayList<>();
        // A pass that starts an activity or plays a video sets progress, so the loop runs again;
        // e.g. a completion that starts another activity makes getNextStartedActivity non-null on
        // the next pass. The loop ends on the first pass that does neither.
        for (boolean progress = true; progress; ) {
            progress = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                progress = true;
                System.out.println("started: " + next + " " + next.getExtras());
                // An implicit intent has no component, so it is only printed, since start needs a
                // class name.
                if (next.getComponent() != null) {
                    shown.add(start(next));
                }
                // Skipping the video step here means every pending start is handled before any
                // video is played.
                continue;
            }
            // When play returns false, the activity stays unplayed and is retried on later passes,
            // so it can still play once its view gets a URI.
            for (Activity activity : shown) {
                if (!played.contains(activity) && play(activity)) {
                    played.add(activity);
                    progress = true;
                }
            }
        }
        // Robolectric records global broadcasts instead of delivering them to a receiver here, so
        // they are printed once, after the loop, in send order.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("global broadcast: " + sent + " " + sent.getExtras());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible; the idle that follows runs
        // whatever those calls posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An activity that called finish during setup is flagged but still printed and kept in
        // shown.
        print(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""),
                activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        return activity;
    }

    /** The host's part for a video: its VideoView is prepared, then completes. False without one. */
    public static boolean play(Activity activity) throws IOException {
        VideoView view = activity.findViewById(R.id.video_view);
        // A missing video view, or one with no URI yet, means there is nothing to play.
        if (view == null || shadowOf(view).getVideoURIString() == null) {
            return false;
        }
        ShadowVideoView video = shadowOf(view);
        DataSource source = DataSource.toDataSource(video.getVideoURIString());
        // The shadow player accepts only data sources with registered media info; 1000 is the
        // duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        shadowOf(player).setDataSource(source);
        // The player is put straight into PREPARED without prepare being called, and then the
        // view's own listeners fire in playback order: prepared, then completion.
        shadowOf(player).setState(ShadowMediaPlayer.State.PREPARED);
        // Both listeners must have been set by the activity; if either is null, this throws
        // NullPointerException.
        video.getOnPreparedListener().onPrepared(player);
        video.getOnCompletionListener().onCompletion(player);
        // Idling delivers what the listeners posted, such as broadcasts or finish, before the tree
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getClass().getSimpleName() + " after its video" + (activity.isFinishing() ? " (finishing)" : ""),
                activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        return true;
    }

    /**
     * Prints one line per view, depth first, adding two spaces of indent per level; only the root
     * call passes a title, and children pass null.
     */
    private static void print(String title, View view, String indent) {
        if (title != null) {
            System.out.println("== " + title);
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // getResourceEntryName gives the bare id name without package or type, e.g. video_view.
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            line.append(((ImageView) view).getDrawable() == null ? " (no image)" : " (image)");
        }
        if (view instanceof VideoView) {
            line.append(" uri=").append(shadowOf((VideoView) view).getVideoURIString());
        }
        // Any visibility other than VISIBLE and GONE is printed as INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(null, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
