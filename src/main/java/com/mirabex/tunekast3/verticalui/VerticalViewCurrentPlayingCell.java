/*
 * Cell that shows the rounded image of the item currently playing and turns a tap into the same
 * sliderOrCurrentMasterItemClicked local broadcast that carousel cells send. The broadcast fields
 * are read from the displayable item at tap time, so setDisplayableItem() can change what a tap
 * sends without registering the listeners again. clearBlockData() drops the item, and taps then do
 * nothing until a new item is set.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.views.RoundedImageView;

public class VerticalViewCurrentPlayingCell extends VerticalItemView {
    /**
     * Assigned in initialize() and null before it runs.
     */
    private RoundedImageView imageView;
    private CurrentMasterFactory.CurrentPlayingDisplayableItem displayableItem;

    public VerticalViewCurrentPlayingCell(Context context) {
        super(context);
    }

    public VerticalViewCurrentPlayingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalViewCurrentPlayingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayableItem(CurrentMasterFactory.CurrentPlayingDisplayableItem item) {
        displayableItem = item;
    }

    @Override
    public void initialize() {
        super.initialize();
        imageView = findViewById(R.id.currentMasterImageView);
        // The image is made clickable and given the same listener below, because a clickable child
        // takes the tap itself and the cell's own listener would not fire for touches on the
        // image.
        imageView.setClickable(true);
        imageView.setRadius(controller.getCalculations().dimen(R.dimen.n_vertical_cell_image_radius));
        imageView.setCornersEnabled(true, true, true, true);
        setClickable(true);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no item, as after clearBlockData(), a tap sends nothing.
                if (displayableItem != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.mirabex.tunekast1599_132.sliderOrCurrentMasterItemClicked");
                    // Action type and URL come from the item's playDisplayableGetCellAtm* getters,
                    // while the title is sent under line2 and the description under line3.
                    intent.putExtra("action_type",
                            displayableItem.playDisplayableGetCellAtmType());
                    intent.putExtra("action_url",
                            displayableItem.playDisplayableGetCellAtmUrl());
                    intent.putExtra("line2", displayableItem.playDisplayableGetTitle());
                    intent.putExtra("line3", displayableItem.playDisplayableGetDescription());
                    intent.putExtra("img_url", displayableItem.playDisplayableGetCellImageUrl());
                    intent.putExtra("img_md5", displayableItem.playDisplayableGetCellImageMd5());
                    if (analyticsEvent != null && analyticsEvent.supported()) {
                        intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_ANALYTIC_EVENT",
                                analyticsEvent.getAnalyticsEventName());
                    }
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        };
        setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void clearBlockData() {
        super.clearBlockData();
        // Keeps the view set up but forgets the item, which turns clicks into no-ops.
        displayableItem = null;
    }
}
