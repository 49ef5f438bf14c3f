/*
 * Builds one carousel block. It wraps a horizontal LinearLayout in a HorizontalScrollView appended
 * to the container, then inflates one carousel cell per entry of the items array through
 * BlockFactory. Each cell is filled from its item and from block-wide settings. Cells keep a
 * reference back to this controller, and through it to the factory.
 */
package com.mirabex.tunekast3.verticalui;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mirabex.tunekast3.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A carousel block: a scrolling row of carousel cells, one an item.
 */
public class CarouselBlockController {
    private final BlockFactory factory;
    private final VerticalItemView.Block block;

    public CarouselBlockController(BlockFactory factory, VerticalItemView.Block block) {
        this.factory = factory;
        this.block = block;
    }

    public BlockFactory getFactory() {
        return factory;
    }

    public void build(ViewGroup container) {
        JSONObject json = ((CarouselBlockData) block.getData()).json;
        JSONArray items = json.optJSONArray("items");
        HorizontalScrollView scroll = new HorizontalScrollView(container.getContext());
        LinearLayout row = new LinearLayout(container.getContext());
        scroll.addView(row);
        container.addView(scroll);
        float density = container.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            VerticalViewCarouselCell cell = (VerticalViewCarouselCell) factory.inflate(
                    R.layout.vertical_view_carousel_cell, block, item.optString("event"), row);
            cell.setCarouselController(this);
            cell.setTitleText(item.optString("title"));
            // The counter shows the 1-based position out of the total; for example, the third of
            // five items gets 3 and 5.
            cell.setCounterText(i + 1, items.length());
            cell.setLine1(item.optString("title"));
            cell.setNextScreenTitle(item.optString("next_title"));
            cell.setDestType(item.optString("dest_type"));
            cell.setUrl(item.optString("url"));
            cell.setPauseAudio(item.optBoolean("pause_audio"));
            // Captions and image size are block-wide and are read from the block JSON for every
            // cell. Items carry only their own text, target and image.
            cell.showCaptions(json.optBoolean("captions"));
            // Sizes in the file are in dp, scaled here to pixels and truncated. For example, 120
            // dp at density 2.75 gives 330 px, and a missing size gives 0.
            cell.setImageSize((int) (json.optInt("image_width") * density), (int) (json.optInt("image_height") * density));
            cell.setImgUrl(item.optString("img_url"));
            cell.setImgMd5(item.optString("img_md5"));
            // The block id plus the item index, such as "carousel:3.2" for the third item, so each
            // item's cached image has its own key.
            cell.setImageLogicalName(block.getType() + "." + i);
            // Called last, once the URL, MD5 and logical name are set.
            cell.loadImageFromCache();
        }
    }
}
