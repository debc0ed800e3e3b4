/*
 * Carries three String fields and a selection flag, and implements Android's Parcelable so the
 * three strings can be written to a Parcel and rebuilt through CREATOR. writeToParcel and the
 * Parcel constructor use the same field order. The flag is not included, so a rebuilt item starts
 * unselected.
 */
package com.pritazo.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of the pain list (reply rows of "getPain"): record number, session type and date. */
public class ParcelItem implements Parcelable {
    private String recordNumber;
    private String sessionType;
    private String date;
    // Not written to the parcel.
    private boolean selected = false;

    public ParcelItem() {

    }

    /**
     * Reads in the order writeToParcel wrote: recordNumber, sessionType, then date. Changing the
     * order on only one side would put values in the wrong fields.
     */
    protected ParcelItem(Parcel in) {
        this.recordNumber = in.readString();
        this.sessionType = in.readString();
        this.date = in.readString();
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        // Returning 0 reports that the parcel holds no file descriptors.
        return 0;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordNumber);
        dest.writeString(sessionType);
        dest.writeString(date);
    }

    /**
     * Android looks up this static field by name to rebuild items; newArray only allocates an
     * empty array of the given size.
     */
    public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator<ParcelItem>() {
        @Override
        public ParcelItem createFromParcel(Parcel in) {
            return new ParcelItem(in);
        }

        @Override
        public ParcelItem[] newArray(int size) {
            return new ParcelItem[size];
        }
    };
}
