/*
 * An ordered list of SwipeMenuItems. addMenuItem appends, duplicates included, and Row reads the
 * package-private items directly.
 */
package com.pritazo.swipelistview;

import java.util.ArrayList;
import java.util.List;

/** The items one row reveals, in order from left to right. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
