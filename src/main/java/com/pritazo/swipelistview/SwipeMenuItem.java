/*
 * The setters only record values, and Row reads the package-private fields. A resource id of 0
 * means no background or icon, and an unset width of 0 makes a zero-wide button.
 */
package com.pritazo.swipelistview;

import android.content.Context;

/** One button of a swipe menu: a background resource, an icon resource and a width in px. */
public class SwipeMenuItem {

    final Context context;
    int background;
    int icon;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
