/*
 * Base view for every cell. Its fields are filled from outside before initialize() runs, and
 * subclasses override initialize() to bind their views. Block pairs the id with either a
 * JSONObject or a CarouselBlockData, so readers cast according to the kind. AnalyticsEvent wraps
 * the optional event name.
 */
package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A cell of the vertical UI; BlockFactory gives it its controller, block and analytics event,
 * then calls initialize().
 */
public abstract class VerticalItemView extends RelativeLayout {
    /**
     * Set directly by BlockFactory.inflate and null until then, so constructors must not use them.
     */
    protected VerticalUiController controller;
    protected Block data;
    protected AnalyticsEvent analyticsEvent;

    public VerticalItemView(Context context) {
        super(context);
    }

    public VerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Looks up the cell's views and sets its listeners; the base cell has none of its own. */
    public void initialize() {
    }

    public Block getData() {
        return data;
    }

    /**
     * After this, getData returns null, so code that reads the cell's block must check for null.
     */
    public void clearBlockData() {
        data = null;
        analyticsEvent = null;
    }

    /** A block of the vertical UI: its local id ("kind:item type") and its data. */
    public static class Block {
        private final String type;
        private final Object data;

        public Block(String type, Object data) {
            this.type = type;
            this.data = data;
        }

        public String getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }

    /** The analytics event a click reports; an empty name is not supported. */
    public static class AnalyticsEvent {
        private final String name;

        public AnalyticsEvent(String name) {
            this.name = name;
        }

        public boolean supported() {
            // TextUtils.isEmpty treats null and an empty name alike, so a block without an event,
            // which optString turns into an empty name, is unsupported.
            return !TextUtils.isEmpty(name);
        }

        public String getAnalyticsEventName() {
            return name;
        }
    }
}
