/*
 * "More" cell that holds navigation data and, on tap, sends a menuItemClicked local broadcast. The
 * screen it requests depends on the item type that BlockFactory derives from the bound data's
 * type. Weather and traffic items use URLs from the station profile and nextScreenTitle. All other
 * items use the stored destType, url, srcUrl and line1, plus optional extended data. Taps are
 * ignored until setReady(true) is called, and clearBlockData() returns the cell to that not-ready
 * state with its fields emptied.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.MenuActions;

import java.io.Serializable;

public class VerticalViewMoreCell extends VerticalItemView {
    private String url = "";
    private String srcUrl = "";

    private String destType = "";

    private String line1 = "";
    private String line2 = "";
    private String imgUrl = "";
    private String imgMd5 = "";
    private String nextScreenTitle = "";

    /**
     * Optional payload forwarded as EXTENDED_DATA, only by the generic branch and only when it is
     * non-null; it must be Serializable to fit in the Intent.
     */
    private Serializable extendedData;

    /**
     * Gate for the click listener; it is false at construction and after clearBlockData(), so the
     * data should be filled in before setReady(true) is called.
     */
    private boolean isReady = false;

    public VerticalViewMoreCell(Context context) {
        super(context);
    }

    public VerticalViewMoreCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalViewMoreCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize() {
        super.initialize();
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a cell that is not ready sends nothing.
                if (isReady) {
                    // item type 12: weather cell
                    if (VerticalViewMoreCell.this.data != null && BlockFactory
                            .getItemTypeFromLocalId(VerticalViewMoreCell.this.data.getType()) == 12) {
                        Intent intent = new Intent();
                        // Both special branches send fixed MenuActions constants as the menu name
                        // and app reference name instead of destType.
                        intent.setAction("com.mirabex.tunekast1599_132.menuItemClicked");
                        intent.putExtra("com.mirabex.tunekast1599_132.USE_NAME", true);
                        intent.putExtra("com.mirabex.tunekast1599_132.menuItemExtras", MenuActions.WEATHER_MENU_NAME);
                        intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_APP_REF_NAME", MenuActions.EVENT_WEATHER);
                        // The weather URL is read from the station profile at tap time, not from
                        // the url field.
                        intent.putExtra("nxt_scrn_url",
                                controller.getMainActivity().getStationProfile().getWeatherUrl());
                        intent.putExtra("nxt_scrn_title", nextScreenTitle);
                        if (analyticsEvent != null && analyticsEvent.supported()) {
                            intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_ANALYTIC_EVENT",
                                    analyticsEvent.getAnalyticsEventName());
                        }
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    // item type 13: traffic cell
                    } else if (VerticalViewMoreCell.this.data != null && BlockFactory
                            .getItemTypeFromLocalId(VerticalViewMoreCell.this.data.getType()) == 13) {
                        Intent intent = new Intent();
                        intent.setAction("com.mirabex.tunekast1599_132.menuItemClicked");
                        intent.putExtra("com.mirabex.tunekast1599_132.USE_NAME", true);
                        intent.putExtra("com.mirabex.tunekast1599_132.menuItemExtras", MenuActions.TRAFFIC_NAME);
                        intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_APP_REF_NAME", MenuActions.EVENT_TRAFFIC);
                        // Same shape as the weather branch, but with traffic constants and the
                        // station profile's traffic URL.
                        intent.putExtra("nxt_scrn_url",
                                controller.getMainActivity().getStationProfile().getTrafficUrl());
                        intent.putExtra("nxt_scrn_title", nextScreenTitle);
                        if (analyticsEvent != null && analyticsEvent.supported()) {
                            intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_ANALYTIC_EVENT",
                                    analyticsEvent.getAnalyticsEventName());
                        }
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.mirabex.tunekast1599_132.menuItemClicked");
                        intent.putExtra("com.mirabex.tunekast1599_132.USE_NAME", true);
                        // destType fills both menuItemExtras and the app reference name, and url
                        // fills both nxt_scrn_url and view_type.
                        intent.putExtra("com.mirabex.tunekast1599_132.menuItemExtras", destType);
                        intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_APP_REF_NAME", destType);
                        intent.putExtra("nxt_scrn_url", url);
                        intent.putExtra("src_url", srcUrl);
                        // In this branch the title comes from line1, not from nextScreenTitle.
                        intent.putExtra("nxt_scrn_title", line1);
                        intent.putExtra("view_type", url);
                        if (analyticsEvent != null && analyticsEvent.supported()) {
                            intent.putExtra("com.mirabex.tunekast1599_132.EXTRA_ANALYTIC_EVENT",
                                    analyticsEvent.getAnalyticsEventName());
                        }

                        // The extra is added only when set, so a receiver reading it as a
                        // Serializable extra gets null when it is absent.
                        if (extendedData != null) {
                            intent.putExtra("EXTENDED_DATA", extendedData);
                        }

                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
            }
        });

        controller.getUiManager().getCustomFont(0);
        getResources().getDimension(R.dimen.vui_item_more_text_size);
        int textBackgroundColor = controller.getUiManager().asColor(100);
        new ColorDrawable(textBackgroundColor);
    }

    public void setExtendedData(Serializable data) {
        extendedData = data;
    }

    public Serializable getExtendedData() {
        return extendedData;
    }

    public String getUrl() {
        return url;
    }

    public void setReady(boolean value) {
        isReady = value;
    }

    public void setNextScreenTitle(String s) {
        // Stored as given, with no default; only the weather and traffic branches read it.
        nextScreenTitle = s;
    }

    public void setSrcUrl(String s) {
        srcUrl = s;
    }

    public void setUrl(String s) {
        url = s;
    }

    public String getDestType() {
        return destType;
    }

    public void setDestType(String s) {
        destType = s;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String s) {
        line1 = s;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String s) {
        line2 = s;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public void setImgMd5(String s) {
        imgMd5 = s;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String s) {
        imgUrl = s;
    }

    @Override
    public void clearBlockData() {
        super.clearBlockData();
        // Makes taps no-ops until setReady(true) is called again; nextScreenTitle keeps its value.
        isReady = false;
        url = "";
        srcUrl = "";
        destType = "";
        line1 = "";
        line2 = "";
        imgUrl = "";
        imgMd5 = "";
        extendedData = null;
    }
}
