/*
 * Touch handling decides between a list scroll, a tap and a row swipe. onInterceptTouchEvent and
 * onTouchEvent both feed trackSwipe, which records the down point and starts a swipe once the
 * finger moves past the touch slop, more sideways than up or down. It then slides the row while
 * the finger moves and snaps it open or shut on release. MenuAdapter wraps the caller's adapter so
 * that every row is a Row holding one SwipeMenu built by the SwipeMenuCreator. openRow is the
 * shared state that lets a later touch close the row left open.
 */
package com.pritazo.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left on a horizontal swipe and reveal the menu that the
 * {@link SwipeMenuCreator} builds. Each row is wrapped in a {@link Row}: the menu view sits at its
 * right edge, behind the row content. A tap on a menu item reaches the
 * {@link OnMenuItemClickListener} with the row position, the menu and the item index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Both callbacks get the adapter position under the first touch, and onSwipeEnd follows only a
     * gesture that became a swipe.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    /**
     * The minimum finger travel in px, scaled for the screen density, before a drag can become a
     * swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * The adapter position under the current gesture's down point, or INVALID_POSITION when the
     * touch hit no row.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * touchRow is the Row under the current gesture, or null over a header or empty space. openRow
     * is the row last left open by a swipe or by openMenu.
     */
    private Row touchRow, openRow;
    /**
     * The content's translation at the down point, so dragging an already open row continues from
     * where it sits rather than from 0.
     */
    private float startOffset;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every caller adapter is wrapped, so getAdapter returns the MenuAdapter, and the caller's
        // own adapter comes back through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void openMenu(int position) {
        // Only a row on screen can open. getChildAt counts from the first visible position, so
        // position 5 with first visible 3 reads child 2. An off-screen position gives null, and
        // nothing happens.
        Row row = rowAt(position);
        if (row != null) {
            row.setOffset(-row.menuWidth());
            openRow = row;
        }
    }

    private Row rowAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        // Non-Row children, such as headers added to the list, give null. So does the missing
        // child at an out-of-range index, including the index that INVALID_POSITION yields.
        return child instanceof Row ? (Row) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN always returns false here, so the touched row and the list still receive it. Once a
        // move becomes a swipe this returns true, and the list takes the gesture from the child,
        // which then gets a cancel.
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A DOWN that no child took arrives here after already passing through
        // onInterceptTouchEvent. trackSwipe only resets the same state again, so the repeat is
        // harmless.
        if (trackSwipe(ev)) {
            // The list must not also scroll or click while a row slides.
            MotionEvent cancel = MotionEvent.obtain(ev);
            // The cancel goes on a copy so that the caller's event is left unchanged, and recycle
            // frees the copy.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows one gesture; true while (or as) it is a horizontal swipe of a row. */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                touchRow = rowAt(touchPosition);
                // A touch anywhere except on the open row closes that row at once, before the
                // touch can become a tap on, or a swipe of, another row.
                if (openRow != null && openRow != touchRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                // Example: a row open over a 200 px menu gives -200 here, and a later drag of +80
                // px puts it at -120.
                startOffset = touchRow == null ? 0 : touchRow.content.getTranslationX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only on a row with a non-empty menu, once horizontal travel beats
                // both the slop and the vertical travel. With a slop of 16, dx -30 and dy 10 start
                // it, while dx -30 and dy 40 do not.
                if (!swiping && touchRow != null && touchRow.menuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // Stops parent views from intercepting the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchPosition);
                    }
                }
                if (swiping) {
                    // dx is measured from the down point, and setOffset clamps the sum into the
                    // menu's range.
                    touchRow.setOffset(startOffset + dx);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never became a swipe is left entirely to the list, so taps and
                // scrolls work as usual.
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // Snaps open when more than half the menu shows. With a 200 px menu, -120 opens
                // fully to -200, -80 closes to 0, and exactly -100 closes.
                boolean open = -touchRow.content.getTranslationX() > touchRow.menuWidth() / 2f;
                touchRow.setOffset(open ? -touchRow.menuWidth() : 0);
                openRow = open ? touchRow : null;
                if (swipeListener != null) {
                    swipeListener.onSwipeEnd(touchPosition);
                }
                // Consuming the release keeps the list from treating the end of a swipe as an item
                // click.
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only during a swipe.
                return swiping;
        }
    }

    /** A list row: the menu at the right edge, the adapter's view over it, slid by the swipe. */
    class Row extends FrameLayout {

        /**
         * The menu is fixed for the row's life. MenuAdapter reuses rows without calling the
         * creator again, so each row keeps the menu made when it was built.
         */
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        /**
         * The adapter position last bound by MenuAdapter. The button listeners read it at click
         * time, so a recycled row reports its current item rather than the one it was built for.
         */
        int position;

        Row(Context context, SwipeMenu menu, View content) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            // One image button per item, in menu order from left to right, each item.width px wide
            // and as tall as the row.
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(context);
                if (item.background != 0) {
                    button.setBackground(context.getDrawable(item.background));
                }
                if (item.icon != 0) {
                    button.setImageResource(item.icon);
                }
                button.setScaleType(ImageView.ScaleType.CENTER);
                // Copied to a final local so that each listener reports its own item index.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null
                                || !menuItemClickListener.onMenuItemClick(position, Row.this.menu, index)) {
                            setOffset(0);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            // Added first so that the content added next is drawn over it. Gravity.END pins the
            // menu to the right edge, where the sliding content uncovers it.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            setContent(content);
            // The row starts closed, with the menu hidden.
            setOffset(0);
        }

        void setContent(View view) {
            // When the adapter hands back the same view (it recycled row.content), the row is left
            // untouched. A new view replaces the old content.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                // Keeps a fixed row height that the row layout sets.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                        params == null ? LayoutParams.WRAP_CONTENT : params.height));
            }
        }

        int menuWidth() {
            // The sum of the item widths; two items of 180 px give 360. With no items it is 0,
            // which both blocks swiping and pins setOffset to 0.
            int width = 0;
            for (SwipeMenuItem item : menu.items) {
                width += item.width;
            }
            return width;
        }

        /** Slides the content by {@code offset} px (between -menu width and 0). */
        void setOffset(float offset) {
            // Clamped: with a 360 px menu, -500 becomes -360 and +40 becomes 0, so the content
            // never slides right or past the menu.
            float x = Math.max(-menuWidth(), Math.min(0, offset));
            content.setTranslationX(x);
            // The menu is hidden when fully closed, so no part of it shows or takes touches under
            // a closed row.
            menuView.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
        }
    }

    /** Hands the wrapped adapter's rows out inside {@link Row}s. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row;
            // On reuse, the inner view goes back to the caller's adapter as its convertView. The
            // offset is reset so that a recycled row never appears open for another item.
            if (convertView instanceof Row) {
                row = (Row) convertView;
                row.setContent(adapter.getView(position, row.content, row));
                row.setOffset(0);
            } else {
                // Each new row gets a fresh menu filled by the creator. With no creator the menu
                // stays empty, and the row cannot swipe.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new Row(parent.getContext(), menu, adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers attach to the wrapped adapter, so its notifyDataSetChanged reaches the
            // list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, so the recycler hands back a Row only for the
            // same type. Its content then stays a fitting convertView for the wrapped adapter.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
