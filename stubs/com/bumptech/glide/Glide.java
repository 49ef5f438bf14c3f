// Stand-in for Glide (the served Glide needs androidx.fragment, which is not reachable here):
// Glide.with(view).clear(view) only. The app's image loads mark their target view with its tag.
package com.bumptech.glide;

import android.view.View;

public final class Glide {
    private Glide() {
    }

    /**
     * The view is ignored and every call returns a new manager, unlike Glide, which ties one to
     * the view's activity or fragment.
     */
    public static RequestManager with(View view) {
        return new RequestManager();
    }
}
