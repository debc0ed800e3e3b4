/*
 * A plain mutable holder for one operation row: seven text columns plus a selection flag. The
 * setters store whatever they receive, null included, so the empty defaults hold only until the
 * first set.
 */
package com.pritazo.model;

/**
 * One row of the operation list (reply rows of "getOperation"). The strings start empty, so the
 * list adapter can compare them before a setter runs.
 */
public class Operation {
    private String recordNumber = "";
    private String operation = "";
    private String operationDate = "";
    private String priority = "";
    private String speciality = "";
    private String startTime = "";
    private String finishTime = "";
    /**
     * Starts unselected and changes only through setSelected; nothing here ties it to the text
     * fields.
     */
    private boolean selected = false;

    public String getRecordNumber() { return recordNumber; }
    public void setRecordNumber(String recordNumber) { this.recordNumber = recordNumber; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public String getOperationDate() { return operationDate; }
    public void setOperationDate(String operationDate) { this.operationDate = operationDate; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getSpeciality() { return speciality; }
    public void setSpeciality(String speciality) { this.speciality = speciality; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getFinishTime() { return finishTime; }
    public void setFinishTime(String finishTime) { this.finishTime = finishTime; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
