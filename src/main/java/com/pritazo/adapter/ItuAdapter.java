/*
 * Supplies ListView rows for a list of SessionState entries, each showing a title, a formatted
 * date and a fixed round icon. getView inflates a row only when no recycled view is offered,
 * caches its child views in a holder kept in the view tag, then rebinds text and colours from the
 * item at that position. The list is stored by reference, so the caller's later changes show once
 * the adapter is told to refresh. Selection is read from each item's isSelected flag, and the
 * adapter never changes it.
 */
package com.pritazo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.pritazo.R;
import com.pritazo.model.SessionState;
import com.pritazo.utils.AppUtils;

import java.util.ArrayList;

/**
 * Binds SessionState rows. Selected entries get a green background and white text and icons.
 */
public class ItuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Backing list, indexed by the position ListView passes to getView; getCount reads its size on
     * every call, so it must not be null.
     */
    private ArrayList<SessionState> items;

    public ItuAdapter(Context context, ArrayList<SessionState> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the SessionState, so callers wanting the entry must
        // index the list they passed in.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they change when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ItuViewHolder holder;
        // A null view means no recycled row is available, so the row is inflated and its children
        // are looked up once, then reused through the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.row_view_itu, null);
            holder = new ItuViewHolder();
            holder.icon = view.findViewById(R.id.row_view_itu_iv);
            holder.titleView = view.findViewById(R.id.row_view_itu_tvTitle);
            holder.dateView = view.findViewById(R.id.row_view_itu_tvDate);
            holder.layout = view.findViewById(R.id.row_item_view_itu_llParentView);
            holder.dateIcon = view.findViewById(R.id.row_view_itu_ivDate);
            holder.arrowIcon = view.findViewById(R.id.row_view_itu_ivArrow);
            view.setTag(holder);
        } else {
            holder = (ItuViewHolder) view.getTag();
        }

        // TextUtils.isEmpty covers both null and empty, so either one shows the placeholder title.
        if (TextUtils.isEmpty(items.get(i).getPresentation())) {
            holder.titleView.setText(context.getString(R.string.noItu));
        } else {
            holder.titleView.setText(items.get(i).getPresentation());
        }

        // "0000-00-00" marks a missing date
        if (items.get(i).getDate().equalsIgnoreCase("0000-00-00")) {
            // getDate is dereferenced in the check above, so a null date throws rather than
            // showing this placeholder.
            holder.dateView.setText(context.getString(R.string.noDate));
        } else {
            holder.dateView.setText(AppUtils.formatDate(items.get(i).getDate()));
        }
        // Both branches set the same five properties because a recycled row still carries the
        // styling of the entry it last showed; leaving one out of either branch would carry that
        // styling over to the new entry.
        if (items.get(i).isSelected()) {
            holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.row_bg_round_green));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar_white));
            holder.arrowIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_white));
        } else {
            holder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorGray7a7a7a));
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.colorGray9B9B9B));
            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar));
            holder.arrowIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_grey));
        }

        // Every row gets the same bundled drawable, requested with a circle crop and loaded by
        // Glide into the cached image view.
        RequestBuilder<Drawable> glide = Glide.with(context).load(R.drawable.ic_itu_img);
        glide.apply(RequestOptions.circleCropTransform());
        glide.into(holder.icon);

        return view;
    }

    private class ItuViewHolder {
        private AppCompatImageView icon;
        private AppCompatTextView titleView;
        private AppCompatTextView dateView;
        private LinearLayout layout;
        private AppCompatImageView dateIcon;
        private AppCompatImageView arrowIcon;
    }
}
