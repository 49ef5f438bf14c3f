/*
 * Robolectric tests of the main screen's vertical list. Before each test, MainActivity is built
 * and every VerticalItemView under vertical_ui is gathered depth first into cells. A receiver also
 * records item and menu-item local broadcasts. click() clicks one cell, idles so that the posted
 * deliveries arrive, and returns the first broadcast, so tests can check the extras a cell sends
 * and any activity it starts. The expected titles, URLs and counts are those of the data file the
 * screen shows.
 */
package com.mirabex.tunekast3.verticalui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalUiTest {
    private MainActivity activity;
    private final List<VerticalItemView> cells = new ArrayList<>();
    private final List<Intent> sent = new ArrayList<>();

    @Before
    public void startScreen() {
        // Clicking the current cell plays this stream, and the shadow player needs media info for
        // the URL to treat it as playable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8080/live.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cells are gathered once per test; collect does not descend into a VerticalItemView, so
        // any item nested inside a cell is not listed.
        collect(activity.findViewById(R.id.vertical_ui));
        IntentFilter filter = new IntentFilter(MainActivity.ITEM_CLICKED_ACTION);
        filter.addAction(MainActivity.MENU_ITEM_CLICKED_ACTION);
        // The manager is looked up through the application context, so registering on the activity
        // reaches the same instance the app sends on.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
    }

    /**
     * The indexes used in the tests are positions in this walk: 0 is the current cell, 1 and 2 are
     * carousel cells, and 3 to 5 are more cells.
     */
    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VerticalItemView) {
                cells.add((VerticalItemView) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    private Intent click(int cell) {
        // Clearing the list first makes the result this click's own broadcast; null means the cell
        // sent nothing.
        sent.clear();
        cells.get(cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sent.isEmpty() ? null : sent.get(0);
    }

    @Test
    public void theStartScreenShowsTheCellsOfTheDataFile() {
        // The image width is 240 dp times the display density, truncated to an int.
        assertEquals(6, cells.size());
        assertTrue(cells.get(0) instanceof VerticalViewCurrentPlayingCell);
        VerticalViewCarouselCell second = (VerticalViewCarouselCell) cells.get(2);
        assertEquals("Morning show, episode 12", second.getTitleView().getText().toString());
        assertEquals("2 / 2", second.getCounterView().getText().toString());
        assertEquals(View.VISIBLE, second.getTextBoxLayout().getVisibility());
        assertEquals((int) (240 * activity.getResources().getDisplayMetrics().density),
                second.getImageView().getLayoutParams().width);
        assertTrue(cells.get(5) instanceof VerticalViewMoreCell);
    }

    @Test
    public void aCarouselVideoClickPausesTheRadioAndOpensTheVideo() {
        // The first click on the current cell starts the radio, so the carousel click that follows
        // has something to pause.
        click(0);
        assertTrue(activity.getAudioServiceController().isRadioPlaying());

        Intent intent = click(1);
        // Both the raw service state and the block's radioWasPaused flag show that the carousel
        // click paused the radio.
        assertEquals(3, activity.getAudioServiceController().getRawAudioServiceState());
        assertTrue(((CarouselBlockData) cells.get(1).getData().getData()).radioWasPaused);
        assertEquals("video", intent.getStringExtra("action_type"));
        assertEquals("Concert of the week", intent.getStringExtra("line2"));
        // The expected line3 is the default_title_for_web_view_cell string, not text from the
        // data.
        assertEquals(activity.getString(R.string.default_title_for_web_view_cell), intent.getStringExtra("line3"));
        assertEquals("carousel_video", intent.getStringExtra("com.mirabex.tunekast1599_132.EXTRA_ANALYTIC_EVENT"));
        // Besides sending the broadcast, the click starts VideoActivity directly, with the video
        // URL as the uri extra.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:8080/video/concert.mp4", video.getStringExtra("uri"));
    }

    @Test
    public void theCurrentCellSendsItsItemUntilCleared() {
        Intent intent = click(0);
        assertEquals("radio", intent.getStringExtra("action_type"));
        assertEquals("http://localhost:8080/live.mp3", intent.getStringExtra("action_url"));
        assertEquals("Tunekast Live", intent.getStringExtra("line2"));
        assertEquals("On air now", intent.getStringExtra("line3"));
        assertEquals("http://localhost:8080/img/live.png", intent.getStringExtra("img_url"));
        assertEquals("0d9c8b7f25e4fd4bc2e6b1dd21f34a10", intent.getStringExtra("img_md5"));
        // After clearBlockData the cell holds no item, and a click sends no broadcast at all.
        cells.get(0).clearBlockData();
        assertNull(click(0));
    }

    @Test
    public void moreCellsSendWeatherTrafficOrTheirOwnTarget() {
        Intent weather = click(3);
        // Weather and traffic cells send a menu extra and a next-screen URL; the news cell sends
        // its own target with an rss source and also opens its page through an ACTION_VIEW intent.
        assertEquals("weather", weather.getStringExtra("com.mirabex.tunekast1599_132.menuItemExtras"));
        assertEquals("http://localhost:8080/weather", weather.getStringExtra("nxt_scrn_url"));
        assertEquals("Weather", weather.getStringExtra("nxt_scrn_title"));
        assertEquals("http://localhost:8080/traffic", click(4).getStringExtra("nxt_scrn_url"));
        Intent news = click(5);
        assertEquals("news", news.getStringExtra("com.mirabex.tunekast1599_132.EXTRA_APP_REF_NAME"));
        assertEquals("http://localhost:8080/news.rss", news.getStringExtra("src_url"));
        assertEquals("News", news.getStringExtra("nxt_scrn_title"));
        assertEquals("top-stories", news.getSerializableExtra("EXTENDED_DATA"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:8080/news", opened.getDataString());
    }

    @Test
    public void theItemTypeIsTheNumberAfterTheLastColon() {
        // Only the integer after the last colon counts, so "more:x:13" gives 13; with no colon the
        // result is -1.
        assertEquals(12, BlockFactory.getItemTypeFromLocalId("more:12"));
        assertEquals(13, BlockFactory.getItemTypeFromLocalId("more:x:13"));
        assertEquals(-1, BlockFactory.getItemTypeFromLocalId("more"));
    }

    @Test
    public void cachedImagesShowOnlyWhenTheirMd5Matches() throws Exception {
        // A new controller on the same activity provides the cache directory that the cached file
        // is written into.
        VerticalUiController ui = new VerticalUiController(activity);
        File image = new File(ui.getCarouselMasterAtlasCache(), "cached");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write("image".getBytes("UTF-8"));
        }
        String md5 = "78805a221a988e79ef3f42d7c5bfd418";
        VerticalViewCarouselCell cell = (VerticalViewCarouselCell) cells.get(1);
        // The URL points nowhere, so any drawable shown here can only have come from the cached
        // file.
        ui.checkAndLoadImage("cached", "file:///nowhere", md5, cell.getImageView(), image.getParentFile(), null, null, false);
        assertNotNull(cell.getImageView().getDrawable());

        // Clearing removes the image first, so a null drawable afterwards is due to the second
        // load alone.
        cell.clearBlockData();
        // Replacing the first hex digit makes the given md5 differ from the first one; even with a
        // readable file URL, the test expects no image.
        ui.checkAndLoadImage("fetched", image.toURI().toString(), "0" + md5.substring(1), cell.getImageView(),
                image.getParentFile(), null, null, false);
        assertNull(cell.getImageView().getDrawable());
    }
}
