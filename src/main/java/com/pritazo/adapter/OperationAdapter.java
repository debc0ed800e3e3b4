/*
 * Binds a list of Operation records to recycled list rows for an Android BaseAdapter-backed list.
 * getView inflates a row only when no view is passed in for reuse, caches its child views in an
 * OperationViewHolder stored as the row's tag, and then rewrites every field on each call. Each
 * row shows the operation name, date, start–finish time and priority label, plus a circle-cropped
 * speciality icon loaded through Glide. The item's isSelected flag switches the whole row between
 * a blue highlighted style and a white plain style, and the priority text colour is then laid over
 * that style.
 */
package com.pritazo.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.pritazo.utils.AppUtils;
import com.pritazo.model.Operation;

import java.util.ArrayList;

/**
 * Adapter over a caller-owned ArrayList of Operation; the constructor keeps the list reference
 * itself, so later edits to that list are what getCount and getView read.
 */
public class OperationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Operation> items;
    private LayoutInflater inflater;
    /**
     * Reassigned at the start of every getView call and only read within that call; it holds no
     * state between rows.
     */
    private OperationViewHolder holder;

    public OperationAdapter(Context context, ArrayList<Operation> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the list size on every call, so after the caller edits the list the adapter
        // reports the new count once the list view is told the data changed.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Operation; callers that need the record must index
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot, not the record, when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cleared first so nothing from an earlier call can be used if neither branch below
        // assigned it.
        holder = null;
        // A null convertView means the list has no row to recycle, so one is inflated and its
        // child lookups are done once here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_view_operation, null);
            holder = new OperationViewHolder();
            holder.icon = (AppCompatImageView) convertView.findViewById(R.id.row_nearby_events_ivOperation);
            holder.dateIcon = convertView.findViewById(R.id.row_view_operation_ivDate);
            holder.timeIcon = convertView.findViewById(R.id.row_view_operation_ivtime);
            holder.title = (AppCompatTextView) convertView.findViewById(R.id.row_view_operation_tvTitle);
            holder.date = (AppCompatTextView) convertView.findViewById(R.id.row_item_view_operation_tv_date);
            holder.startTime = (AppCompatTextView) convertView.findViewById(R.id.row_view_operation_tv_startTime);
            holder.endTime = (AppCompatTextView) convertView.findViewById(R.id.row_view_operation_tvEndTime);
            holder.elective = (AppCompatTextView) convertView.findViewById(R.id.row_view_operation_tvElective);

            holder.parentView = convertView.findViewById(R.id.row_view_operation_llParentView);
            holder.arrow = convertView.findViewById(R.id.row_view_operation_ivArrow);

            // Storing the holder as the tag lets a recycled row skip every findViewById on later
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (OperationViewHolder) convertView.getTag();
        }

        // TextUtils.isEmpty covers both null and "" operation names, so either one shows the
        // noOperation text.
        if (TextUtils.isEmpty(items.get(position).getOperation())) {
            holder.title.setText(context.getString(R.string.noOperation));
        } else {
            holder.title.setText(items.get(position).getOperation());
        }

        // "0000-00-00" marks a missing date and shows noDate; any other value goes through
        // AppUtils.formatDate. getOperationDate() must not be null, or equalsIgnoreCase throws a
        // NullPointerException.
        if (items.get(position).getOperationDate().equalsIgnoreCase("0000-00-00")) {
            holder.date.setText(context.getString(R.string.noDate));
        } else {
            holder.date.setText(AppUtils.formatDate(items.get(position).getOperationDate()));
        }

        // Start and finish go into a single text view with "%s - %s"; for example "09:00" and
        // "10:30" give "09:00 - 10:30". A null value prints as "null", because String.format
        // writes null that way.
        holder.startTime.setText(String.format("%s - %s", items.get(position).getStartTime(), items.get(position).getFinishTime()));

        // Every styled view is set in both branches because a recycled row keeps the colours and
        // drawables of whatever item it showed last. Any view left out of one branch would carry
        // the other style over.
        if (items.get(position).isSelected()) {
            holder.parentView.setBackground(ContextCompat.getDrawable(context, R.drawable.row_bg_round_blue));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.startTime.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.endTime.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.elective.setBackground(ContextCompat.getDrawable(context, R.drawable.tv_bg_round_white_border));
            holder.elective.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar_white));
            holder.timeIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clock_white));

            holder.elective.setBackground(AppCompatResources.getDrawable(context, R.drawable.tv_bg_round_white_border));
            holder.elective.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

            holder.arrow.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_white));
        } else {
            // setBackgroundColor replaces the rounded blue drawable that a selected row may have
            // set earlier, so the plain row returns to a flat white background.
            holder.parentView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorGray7a7a7a));
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.colorGray9B9B9B));
            holder.startTime.setTextColor(ContextCompat.getColor(context, R.color.colorGray9B9B9B));
            holder.endTime.setTextColor(ContextCompat.getColor(context, R.color.colorGray9B9B9B));
            holder.elective.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_tv_round_blue_border));
            holder.elective.setTextColor(ContextCompat.getColor(context, R.color.colorBlue4A90E2));

            holder.dateIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_calendar));
            holder.timeIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_clock));

            holder.elective.setBackground(AppCompatResources.getDrawable(context, R.drawable.bg_tv_round_blue_border));
            holder.elective.setTextColor(ContextCompat.getColor(context, R.color.colorBlue4A90E2));

            holder.arrow.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_arrow_right_grey));
        }

        // Always assigned by exactly one branch of the chain below, so it is never null when used.
        RequestBuilder<Drawable> requestBuilder;

        // Speciality names are compared case-insensitively against string resources in order, and
        // the first match picks the icon; for example a speciality equal to the general-surgery
        // resource text loads general_surgery. getSpeciality() must not be null, or the first
        // equalsIgnoreCase throws.
        if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_surgery))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.general_surgery));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_orthopaedics))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.orthopaedics));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_ent))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.ent));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_maxillofacial))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.maxillofacial));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_ophthalmology))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.ophthalmology));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_gynaecology))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.gynaecology));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_neurosurgery))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.neurosurgery));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_cardiac))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.cardiac));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_vascular))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.vascular));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_thoracic))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.thoracic));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_urology))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.urology));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_plastics))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.plastics));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_obstetrics))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.obstetrics));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_resuscitation))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.resuscitation));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_paediatrics))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.paediatrics));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_dental))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.dental));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_neonates))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.neonates));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_radiology))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.radiology));
        } else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_trauma))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.trauma));
        }else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_miscellaneous))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.miscellaneous));
        }else if (items.get(position).getSpeciality().equalsIgnoreCase(context.getString(R.string.speciality_general_transplant))) {
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.ic_transplant));
        } else {
            // Any speciality that matches none of the resources above, including an empty one,
            // falls back to bg_operation.
            requestBuilder = Glide.with(context).load(Integer.valueOf(R.drawable.bg_operation));
        }

        // A circle crop is requested so every speciality icon is drawn round, whatever the shape
        // of the drawable.
        requestBuilder.apply(RequestOptions.circleCropTransform());
        // Glide ties the load to the icon view, which replaces any earlier load still pending for
        // the same recycled row.
        requestBuilder.into(holder.icon);

        // An empty priority is shown as the elective label. getPriority() must not be null,
        // because equals("") is called on it first.
        if (items.get(position).getPriority().equals("") || items.get(position).getPriority().equals(null)) {
            holder.elective.setText(context.getString(R.string.priority_elective));
        } else {
            holder.elective.setText(items.get(position).getPriority());
        }

        // Colours are chosen from the raw priority, not from the text shown above. They override
        // the colour set by the selection branch: expedited is yellow, urgent and immediate are
        // red, and day is green. A priority that matches none of these keeps the selected or
        // unselected colour.
        if (items.get(position).getPriority().equalsIgnoreCase(context.getString(R.string.priority_elective))) {
            holder.elective.setTextColor(ContextCompat.getColor(context, R.color.colorBlue4A90E2));
        } else if (items.get(position).getPriority().equalsIgnoreCase(context.getString(R.string.priority_expedited))) {
            holder.elective.setTextColor(Color.YELLOW);
        } else if (items.get(position).getPriority().equalsIgnoreCase(context.getString(R.string.priority_urgent))
                || items.get(position).getPriority().equalsIgnoreCase(context.getString(R.string.priority_immediate))) {
            holder.elective.setTextColor(Color.RED);
        } else if (items.get(position).getPriority().equalsIgnoreCase(context.getString(R.string.priority_day))) {
            holder.elective.setTextColor(Color.GREEN);
        }
        // Returns the view that was inflated or recycled, now fully bound, so the list can reuse
        // it again later.
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so that rebinding a recycled row only sets
     * values.
     */
    private class OperationViewHolder {
        private AppCompatImageView icon;
        private AppCompatImageView dateIcon;
        private AppCompatImageView timeIcon;
        private AppCompatImageView arrow;
        private AppCompatTextView title;
        private AppCompatTextView date;
        private AppCompatTextView startTime;
        private AppCompatTextView endTime;
        private AppCompatTextView elective;
        private LinearLayout parentView;
    }
}
