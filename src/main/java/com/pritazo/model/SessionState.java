package com.pritazo.model;

/**
 * One row of the ITU list (reply rows of "getITU"): record number, presentation and date.
 * selected starts false, while the strings start null.
 */
public class SessionState {
    private boolean selected = false;
    private String presentation;
    private String recordNumber;
    private String date;

    public String getDate() { return date; }
    public void setDate(String date) {
        this.date = date;
    }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getPresentation() {
        return presentation;
    }
    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }
    public String getRecordNumber() {
        return recordNumber;
    }
    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }
    public boolean isSelected() {
        return selected;
    }
}
