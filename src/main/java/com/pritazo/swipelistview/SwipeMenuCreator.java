/*
 * Fills an empty SwipeMenu; it is called once for each newly built row, never for a recycled one.
 */
package com.pritazo.swipelistview;

/** Builds the menu that a row of a {@link SwipeMenuListView} reveals when swiped. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
