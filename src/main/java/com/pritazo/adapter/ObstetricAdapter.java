/*
 * Supplies ListView rows for a list of UserProfile entries, each showing an operation title, a
 * formatted date, a start time, an optional priority badge and a fixed round icon. getView creates
 * a row only when no recycled view is offered, stores its child views in a holder attached as the
 * view tag, then rebinds every field and style from the item at that position. The list is kept by
 * reference, so getCount follows the caller's list. Selected rows are styled from each item's
 * isSelected flag, which this adapter only reads.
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.pritazo.R;
import com.pritazo.model.UserProfile;
import com.pritazo.utils.AppUtils;

import java.util.ArrayList;

/**
 * Binds UserProfile rows. Selected entries get a violet background with white text, icons and badge
 * border.
 */
public class ObstetricAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list, indexed by the position ListView passes to getView; it must not be null, since
     * getCount dereferences it.
     */
    private ArrayList<UserProfile> items;

    public ObstetricAdapter(Context context, ArrayList<UserProfile> items) {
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
        // Yields the position as an Integer, not the UserProfile, so code calling
        // getItemAtPosition on the list gets a number back.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions and change when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ObstetricViewHolder holder;
        // Inflation and the nine lookups run only for a fresh row; a recycled view reuses the
        // holder found in its tag, which must be an ObstetricViewHolder.
        if (view == null) {
            // The row is inflated without a parent, so the inflater does not apply the layout
            // parameters of the XML root.
            view = inflater.inflate(R.layout.row_view_obstetric, null);
            holder = new ObstetricViewHolder();
            holder.icon = view.findViewById(R.id.row_view_obstetric_iv);
            holder.titleView = view.findViewById(R.id.row_view_obstetric_tvTitle);
            holder.dateView = view.findViewById(R.id.row_view_obstetric_tvDate);
            holder.startTimeView = view.findViewById(R.id.row_view_obstetric_tv_startTime);
            holder.electiveView = view.findViewById(R.id.row_view_obstetric_tvElective);
            holder.layout = view.findViewById(R.id.row_view_obstetric_llParentView);
            holder.dateIcon = view.findViewById(R.id.row_view_obstetric_ivDate);
            holder.timeIcon = view.findViewById(R.id.row_view_obstetric_ivTime);
            holder.arrowIcon = view.findViewById(R.id.row_view_obstetric_ivArrow);
            view.setTag(holder);
        } else {
            holder = (ObstetricViewHolder) view.getTag();
        }

        // A null or empty operation shows the placeholder title instead.
        if (TextUtils.isEmpty(items.get(i).getOperation())) {
            holder.titleView.setText(context.getString(R.string.noObstretic));
        } else {
            holder.titleView.setText(items.get(i).getOperation());
        }

        // "0000-00-00" marks a missing date
        if (items.get(i).getDate().equalsIgnoreCase("0000-00-00")) {
            // getDate is dereferenced in the comparison above, so a null value throws rather
            // than reaching this branch.
            holder.dateView.setText(context.getString(R.string.noDate));
        } else {
            holder.dateView.setText(AppUtils.formatDate(items.get(i).getDate()));
        }

        // The time text is shown as is, with no placeholder when empty.
        holder.startTimeView.setText(items.get(i).getTime());

        // getPriority must not be null. An empty value hides the badge with GONE so it takes no
        // space. VISIBLE is set again because a recycled row may arrive hidden.
        if (!(items.get(i).getPriority()).equals("")) {
            holder.electiveView.setVisibility(View.VISIBLE);
            holder.electiveView.setText(items.get(i).getPriority());
        } else {
            holder.electiveView.setVisibility(View.GONE);
        }

        // Every view styled here is styled again in the else branch, because a recycled row keeps
        // the colours and drawables of the row it last showed. The badge background and text
        // colour are each set twice per branch, and the later AppCompatResources calls are the
        // values that remain.
        if (items.get(i).isSelected()) {
            holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.row_bg_round_violet));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.startTimeView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.electiveView.setBackground(ContextCompat.getDrawable(context, R.drawable.tv_bg_round_white_border));
            holder.electiveView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar_white));
            holder.timeIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clock_white));
            holder.electiveView.setBackground(AppCompatResources.getDrawable(context, R.drawable.tv_bg_round_white_border));
            holder.electiveView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.arrowIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_white));

        } else {
            // Unselected rows get a plain white background colour instead of a rounded drawable,
            // with the grey text colours and default icons named here.
            holder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorGray7a7a7a));
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.colorGray9B9B9B));
            holder.startTimeView.setTextColor(ContextCompat.getColor(context, R.color.colorGray9B9B9B));
            holder.electiveView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tv_round_blue_border));
            holder.electiveView.setTextColor(ContextCompat.getColor(context, R.color.colorViolet));
            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar));
            holder.timeIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clock));
            holder.electiveView.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_tv_round_blue_border));
            holder.electiveView.setTextColor(ContextCompat.getColor(context, R.color.colorViolet));
            holder.arrowIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_grey));
        }

        // Every row gets the same bundled image, requested with a circle crop; Glide loads it into
        // the holder's image view and replaces whatever a recycled row showed.
        RequestBuilder<Drawable> glide = Glide.with(context).load(R.drawable.ic_obstetric_img);
        glide.apply(RequestOptions.circleCropTransform());
        glide.into(holder.icon);

        return view;
    }

    private class ObstetricViewHolder {
        private AppCompatImageView icon;
        private AppCompatTextView titleView;
        private AppCompatTextView dateView;
        private AppCompatTextView electiveView;
        private AppCompatTextView startTimeView;
        private LinearLayout layout;
        private AppCompatImageView dateIcon;
        private AppCompatImageView timeIcon;
        private AppCompatImageView arrowIcon;


    }
}
