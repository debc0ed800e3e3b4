package com.pritazo.model;

/**
 * One row of the obstetric list (reply rows of "getObstetric"): record number, operation, date,
 * time and a priority label.
 *
 * All text fields start as empty strings and selected starts false, so getters return "" rather
 * than null until a setter runs. Passing null to a setter replaces the empty string with null.
 */
public class UserProfile {
    private String operation = "";
    private String date = "";
    private String priority = "";
    private String recordNumber = "";
    private String time = "";
    private boolean selected = false;

    public String getOperation() {
        return operation;
    }
    public void setOperation(String operation) { this.operation = operation; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    // Never assigned anywhere in this class, so it stays empty.
    public String getPriority() {
        return priority;
    }
    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }
    public String getRecordNumber() {
        return recordNumber;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }
    public boolean isSelected() {
        return selected;
    }
}
