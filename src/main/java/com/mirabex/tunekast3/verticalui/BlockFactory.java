/*
 * Walks the parsed blocks in order and appends one view per block to the container. Carousel
 * blocks go to CarouselBlockController; current and more blocks are inflated here through
 * inflate(), which the carousel also uses for its own cells. Every cell shares the one
 * VerticalUiController, which loads the current-playing cell's image. Blocks of any other kind get
 * no view.
 */
package com.mirabex.tunekast3.verticalui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;

import org.json.JSONObject;

import java.util.List;

/**
 * Builds the vertical UI's cells from the parsed blocks: "current", "carousel" and "more".
 */
public class BlockFactory {
    private final VerticalUiController verticalUi;

    public BlockFactory(VerticalUiController verticalUi) {
        this.verticalUi = verticalUi;
    }

    public VerticalUiController verticalUi() {
        return verticalUi;
    }

    public MainActivity getMainActivity() {
        return verticalUi.getMainActivity();
    }

    /** The item type of a local id "kind:item type": the number after the last ':', else -1. */
    public static int getItemTypeFromLocalId(String localId) {
        try {
            // For example, "carousel:3" gives 3 and "more:x" gives -1. An id with no ':' is parsed
            // whole, because lastIndexOf returns -1 and substring then starts at 0.
            return Integer.parseInt(localId.substring(localId.lastIndexOf(':') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void build(List<VerticalItemView.Block> blocks, ViewGroup container) {
        for (VerticalItemView.Block block : blocks) {
            // The kind is the text before the first ':'; an id without a ':' is its own kind.
            String kind = block.getType().split(":")[0];
            if (kind.equals("carousel")) {
                new CarouselBlockController(this, block).build(container);
                continue;
            }
            // Non-carousel blocks hold the raw JSONObject, as ParserFactory stored it.
            JSONObject json = (JSONObject) block.getData();
            if (kind.equals("current")) {
                VerticalViewCurrentPlayingCell cell = (VerticalViewCurrentPlayingCell) inflate(
                        R.layout.vertical_view_current_playing_cell, block, json.optString("event"), container);
                CurrentMasterFactory.CurrentPlayingDisplayableItem item = CurrentMasterFactory.create(json);
                cell.setDisplayableItem(item);
                // The block id names the cache file, so current blocks with the same id share one
                // cached image. async true loads the image off the main thread, with no
                // placeholder and no listener.
                verticalUi.checkAndLoadImage(block.getType(), item.playDisplayableGetCellImageUrl(),
                        item.playDisplayableGetCellImageMd5(), cell.getImageView(),
                        verticalUi.getCarouselMasterAtlasCache(), null, null, true);
            } else if (kind.equals("more")) {
                VerticalViewMoreCell cell = (VerticalViewMoreCell) inflate(R.layout.vertical_view_more_cell, block,
                        json.optString("event"), container);
                ((TextView) cell.findViewById(R.id.vertical_view_more_title)).setText(json.optString("title"));
                cell.setLine1(json.optString("title"));
                cell.setNextScreenTitle(json.optString("next_title"));
                cell.setDestType(json.optString("dest_type"));
                cell.setUrl(json.optString("url"));
                cell.setSrcUrl(json.optString("src_url"));
                // Set only when the key is present, so otherwise the cell keeps its default.
                if (json.has("extended")) {
                    cell.setExtendedData(json.optString("extended"));
                }
                // Marked ready last, once every field is set.
                cell.setReady(true);
            }
        }
    }

    /** Inflates a cell, gives it the controller, block and analytics event, and initializes it. */
    VerticalItemView inflate(int layout, VerticalItemView.Block block, String event, ViewGroup parent) {
        VerticalItemView cell = (VerticalItemView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The fields are set before initialize() so it can use them, and addView comes last so the
        // cell is attached fully set up. attachToRoot is false, so inflate returns the cell rather
        // than the parent.
        cell.controller = verticalUi;
        cell.data = block;
        cell.analyticsEvent = new VerticalItemView.AnalyticsEvent(event);
        cell.initialize();
        parent.addView(cell);
        return cell;
    }
}
