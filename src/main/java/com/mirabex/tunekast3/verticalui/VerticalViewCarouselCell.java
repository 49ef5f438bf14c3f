/*
 * Carousel cell view that shows a title, a position counter and a rounded image, and turns a tap
 * into a local broadcast describing where to navigate. initialize() must run before any method
 * that touches the views, because the view fields stay null until it looks them up. Setters fill
 * the navigation fields, and the click listener reads them only at tap time. clearBlockData()
 * resets those fields so a reused cell carries nothing over from its previous item. When
 * pauseAudio is set and a carousel controller is attached, a tap also pauses whichever audio is
 * playing and records that on the block data.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.ColorChanger;
import com.mirabex.tunekast3.views.RoundedImageView;
import com.axhive.logging.LogFactory;
import com.bumptech.glide.Glide;

public class VerticalViewCarouselCell extends VerticalItemView {

    private TextView titleView = null;
    private TextView counterView = null;
    private RoundedImageView imageView = null;
    private LinearLayout textBoxLayout = null;

    /**
     * The navigation fields below start empty, are read by the click listener when a tap happens,
     * and are reset to empty by clearBlockData().
     */
    private String url = "";
    private boolean pauseAudio = false;

    private String destType = "";

    private String nextScreenTitle = "";

    private String line1 = "";
    private String imgUrl = "";
    private String imgMd5 = "";
    /**
     * Key used by loadImageFromCache(), where an empty value makes that method do nothing;
     * clearBlockData() does not reset it.
     */
    private String imageLogicalName = "";

    /**
     * Gives access to the audio controller and the vertical UI; while it is null, taps never pause
     * audio and loadImageFromCache() does nothing.
     */
    private CarouselBlockController carouselController = null;

    public VerticalViewCarouselCell(Context context) {
        super(context);
    }

    public VerticalViewCarouselCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalViewCarouselCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The same radius is used for the text box background, the image corners and, at a quarter
        // of its pixel size, the title's left padding; for example, a 16 px radius gives 4 px of
        // padding.
        float radius = controller.getCalculations().dimen(R.dimen.n_vertical_cell_image_radius);
        int backgroundColor = Color.WHITE;
        Drawable roundedBackground = ColorChanger.buildRoundedDrawable(getContext(), radius, backgroundColor, true, true, true, true);
        titleView = findViewById(R.id.vertical_view_carousel_title);
        titleView.setPadding(controller.getCalculations().dimenInPixels(R.dimen.n_vertical_cell_image_radius) / 4, 0, 0,
                0);
        counterView = findViewById(R.id.vertical_view_carousel_counter);
        textBoxLayout = findViewById(R.id.vertical_view_carousel_text_box);
        textBoxLayout.setBackgroundDrawable(roundedBackground);
        imageView = findViewById(R.id.vertical_view_carousel_image);
        imageView.setRadius(radius);
        imageView.setCornersEnabled(true, true, true, true);
        // The title starts blank until data is bound.
        clearText();
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.mirabex.tunekast1599_132.sliderOrCurrentMasterItemClicked");
                intent.putExtra("action_type", destType);
                intent.putExtra("action_url", url);
                // The analytics name is attached only when an event is set and reports itself
                // supported.
                if (analyticsEvent != null && analyticsEvent.supported()) {
                    intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_ANALYTIC_EVENT",
                            analyticsEvent.getAnalyticsEventName());
                }

                // Radio is checked before episodes, so at most one of the two is paused per tap
                // and only that one is flagged; the cast assumes the bound item's data is a
                // CarouselBlockData.
                if (pauseAudio && carouselController != null) {
                    if (carouselController.getFactory().getMainActivity().getAudioServiceController()
                            .isRadioPlaying()) {
                        carouselController.getFactory().getMainActivity().getAudioServiceController().pauseRadio();
                        if (getData() != null && getData().getData() != null) {
                            ((CarouselBlockData) getData().getData()).setRadioWasPaused(true);
                        }
                    } else if (carouselController.getFactory().getMainActivity().getAudioServiceController()
                            .isEpisodePlaying()) {
                        carouselController.getFactory().getMainActivity().getAudioServiceController().pauseEpisode();
                        if (getData() != null && getData().getData() != null) {
                            ((CarouselBlockData) getData().getData()).setEpisodeWasPaused(true);
                        }
                    }
                }
                // line1 is sent under the key line2 and the next screen title under line3, the
                // same keys the current-playing cell fills from its item.
                intent.putExtra("line2", line1);
                intent.putExtra("line3", nextScreenTitle);
                intent.putExtra("img_url", imgUrl);
                intent.putExtra("img_md5", imgMd5);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setCounterText(int current, int count) {
        // The counter reads as current / count, so 2 and 5 give "2 / 5"; no range check is done.
        counterView.setText(current + " / " + count);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getCounterView() {
        return counterView;
    }

    public LinearLayout getTextBoxLayout() {
        return textBoxLayout;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setDestType(String s) {
        destType = s;
    }

    public void setLine1(String s) {
        line1 = s;
    }

    public void setNextScreenTitle(String s) {
        // Null or empty titles fall back to the default string resource, so a title set through
        // this method is never empty.
        if (TextUtils.isEmpty(s)) {
            this.nextScreenTitle = getContext().getString(R.string.default_title_for_web_view_cell);
        } else {
            this.nextScreenTitle = s;
        }

    }

    public void setImgMd5(String s) {
        imgMd5 = s;
    }

    public void setImgUrl(String s) {
        imgUrl = s;
    }

    public void setImageSize(int width, int height) {
        if (imageView != null) {
            // The cast requires the image's parent to be a RelativeLayout; the null check covers
            // calls made before initialize().
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            imageView.setLayoutParams(lp);
        }
    }

    public void setPauseAudio(boolean value) {
        pauseAudio = value;
    }

    @Override
    public void clearBlockData() {
        super.clearBlockData();
        titleView.setText("");
        counterView.setText("");
        url = "";
        destType = "";
        line1 = "";
        imgUrl = "";
        // This is reset to empty rather than to the default title; the next setNextScreenTitle()
        // call applies the fallback again.
        nextScreenTitle = "";
        imgMd5 = "";
        pauseAudio = false;
        // Cancels any pending Glide load and clears the image, so a reused cell does not show the
        // previous item's picture.
        Glide.with(this).clear(imageView);
    }

    public void clearText() {
        titleView.setText("");
    }

    public void setCarouselController(CarouselBlockController value) {
        carouselController = value;
    }

    public void setImageLogicalName(String value) {
        imageLogicalName = value;
    }

    public void loadImageFromCache() {
        if (carouselController != null && !TextUtils.isEmpty(imageLogicalName)) {
            VerticalUiController verticalUi = carouselController.getFactory().verticalUi();
            LogFactory.get().i(VerticalViewCarouselCell.class, "CAROUSEL: loading = " + imageLogicalName);
            // Passes the stored URL and MD5 together with the carousel master atlas cache, so
            // setImgUrl() and setImgMd5() should be called before this.
            verticalUi.checkAndLoadImage(imageLogicalName, imgUrl, imgMd5, imageView, verticalUi.getCarouselMasterAtlasCache(), null,
                    null, true);
        }
    }

    public void showCaptions(boolean value) {
        // GONE removes the caption box from the layout, rather than only hiding it.
        textBoxLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }
}
