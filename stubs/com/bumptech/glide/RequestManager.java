// Stand-in for Glide's RequestManager: clear(view) cancels the load pending on the view (the tag
// that marks it) and drops the image it shows.
package com.bumptech.glide;

import android.view.View;
import android.widget.ImageView;

public class RequestManager {
    public void clear(View view) {
        view.setTag(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
