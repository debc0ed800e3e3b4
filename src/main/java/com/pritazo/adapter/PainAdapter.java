/*
 * Binds a list of ParcelItem records to recycled list rows in the same way as the operation list.
 * getView inflates a row only when there is none to reuse and keeps its child views in a
 * PainViewHolder tag. On every call it rewrites the title, the date, the selection styling and a
 * fixed round pain icon.
 */
package com.pritazo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.pritazo.R;
import com.pritazo.model.ParcelItem;
import com.pritazo.utils.AppUtils;

import java.util.ArrayList;

/**
 * Adapter over a caller-owned ArrayList of ParcelItem; the list reference is kept as given, so the
 * caller's later changes show up in getCount and getView.
 */
public class PainAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ParcelItem> items;
    private LayoutInflater inflater;

    public PainAdapter(Context context, ArrayList<ParcelItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the ParcelItem, so callers must look the item up
        // in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is local here, so nothing carries over from one getView call to the next.
        PainViewHolder holder;
        // Inflation and view lookups happen only for a new row; a recycled row gets its holder
        // back from the tag instead.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.row_view_pain, null);
            holder = new PainViewHolder();
            holder.icon = convertView.findViewById(R.id.row_item_view_pain_iv);
            holder.title = convertView.findViewById(R.id.row_view_pain_tvTitle);
            holder.date = convertView.findViewById(R.id.row_view_pain_tvDate);
            holder.parentView = convertView.findViewById(R.id.row_view_pain_llParentView);
            holder.dateIcon = convertView.findViewById(R.id.row_view_pain_ivDate);
            holder.arrow = convertView.findViewById(R.id.row_view_pain_ivArrow);

            convertView.setTag(holder);
        } else {
            holder = (PainViewHolder) convertView.getTag();
        }

        // A null or empty sessionType shows the noPain text.
        if (TextUtils.isEmpty(items.get(position).getSessionType())){
            holder.title.setText(context.getString(R.string.noPain));
        } else {
            holder.title.setText(items.get(position).getSessionType());
        }

        // The getDate() value is read as a date string. "0000-00-00" shows noDate, and anything
        // else goes through AppUtils.formatDate. It must not be null.
        if (items.get(position).getDate().equalsIgnoreCase("0000-00-00")){
            holder.date.setText(context.getString(R.string.noDate));
        } else {
            holder.date.setText(AppUtils.formatDate(items.get(position).getDate()));
        }

        // Both branches set the background, the text colours and both icons, so a recycled row
        // never keeps the pink selected style of an item it showed before.
        if (items.get(position).isSelected()){
            holder.parentView.setBackground(ContextCompat.getDrawable(context, R.drawable.row_bg_round_pink));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar_white));

            holder.arrow.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_white));
        } else {
            // setBackgroundColor drops the rounded pink drawable and gives a flat white row.
            holder.parentView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorGray7a7a7a));
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.colorGray9B9B9B));
            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar));

            holder.arrow.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_grey));
        }

        // Each row gets the same ic_pain_image icon whatever the item, circle-cropped and loaded
        // by Glide into the cached image view.
        RequestBuilder<Drawable> requestBuilder =Glide.with(context).load(R.drawable.ic_pain_image);
        requestBuilder.apply(RequestOptions.circleCropTransform());
        requestBuilder.into(holder.icon);
        return convertView;
    }

    /**
     * Holds the child views of one inflated pain row for reuse by later getView calls.
     */
    private class PainViewHolder
    {
        private ImageView icon;
        private TextView title;
        private TextView date;
        private LinearLayout parentView;
        private AppCompatImageView dateIcon;
        private AppCompatImageView arrow;
    }
}
