package com.pritazo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelItem implements Parcelable {
    private String title;
    private String summary;
    private String url;
    // Not written to the parcel.
    private boolean selected = false;

    public ParcelItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * values into the wrong fields. An item rebuilt from a parcel always has selected false.
     */
    protected ParcelItem(Parcel in) {
        this.title = in.readString();
        this.summary = in.readString();
        this.url = in.readString();
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator<ParcelItem>() {
        @Override
        public ParcelItem createFromParcel(Parcel in) {
            return new ParcelItem(in);
        }

        @Override
        public ParcelItem[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ParcelItem[size];
        }
    };
}
