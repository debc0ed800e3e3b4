/*
 * Holds one treatment record as a mutable bean: an int record number and twenty-two String fields
 * behind plain getters and setters that store values unchecked. The constructor fills every String
 * field, so getters return non-null text until a setter receives null, and the record number
 * starts at 0. Three ignore...Input methods take a value and change nothing, leaving their fields
 * to the matching setters.
 */
package com.pritazo.model;

/*__________________________________________________________________
                           Treatment
__________________________________________________________________*/
public class TreatmentForm {

    /**
     * Defaults to 0, and setRecordNumber accepts any int.
     */
    private int recordNumber;
    private String patientName;
    /**
     * Kept as text separately from recordNumber, and starts empty.
     */
    private String patientId;
    private String triage;
    private String ageGroup;
    private String duration;
    private String referral;
    private String hospital;
    private String specialty;
    private String procedure;
    private String ward;
    private String bed;
    private String anaesthetic;
    private String theatre;
    private String recovery;
    private String consentForm;
    private String reviewStatus;
    private String painScore;
    private String sedationLevel;
    private String nerveBlock;
    private String oxygenDelivery;
    private String airwayDevice;
    private String notes;

    /**
     * Most fields start as "Nil", and patientName, patientId and notes start as "". ageGroup,
     * duration and procedure start on fixed choices ("<18", "1-3", "Labour"), so an unedited form
     * reports those choices.
     */
    public TreatmentForm(){
    patientName = "";
    patientId = "";
    triage = "Nil";
    // Stored as text rather than a number, so any comparison on it is a string comparison.
    ageGroup = "<18";
    // Also stored as text; nothing here splits the range into numbers.
    duration = "1-3";
    referral = "Nil";
    hospital = "Nil";
    specialty = "Nil";
    procedure = "Labour";
    ward = "Nil";
    bed = "Nil";
    anaesthetic = "Nil";
    theatre = "Nil";
    recovery = "Nil";
    consentForm = "Nil";
    reviewStatus = "Nil";
    painScore = "Nil";
    sedationLevel = "Nil";
    nerveBlock = "Nil";
    oxygenDelivery = "Nil";
    airwayDevice = "Nil";
    // Starts empty rather than "Nil", unlike most fields.
    notes = "";
}

    public String getAgeGroup() {
        return ageGroup;
    }
    public void setRecordNumber(int recordNumber) {
        this.recordNumber = recordNumber;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getPainScore() {
        return painScore;
    }

    public void setPainScore(String painScore) {
        this.painScore = painScore;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getTheatre() {
        return theatre;
    }

    public void setTheatre(String theatre) {
        this.theatre = theatre;
    }

    public String getOxygenDelivery() {
        return oxygenDelivery;
    }

    public void setOxygenDelivery(String oxygenDelivery) {
        this.oxygenDelivery = oxygenDelivery;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getSedationLevel() {
        return sedationLevel;
    }

    public void setSedationLevel(String sedationLevel) {
        this.sedationLevel = sedationLevel;
    }

    public String getNerveBlock() {
        return nerveBlock;
    }

    public void setNerveBlock(String nerveBlock) {
        this.nerveBlock = nerveBlock;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getConsentForm() {
        return consentForm;
    }

    public void setConsentForm(String consentForm) {
        this.consentForm = consentForm;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public String getReferral() {
        return referral;
    }

    public void setRecovery(String recovery) {
        this.recovery = recovery;
    }

    public String getRecovery() {
        return recovery;
    }

    public void setAirwayDevice(String airwayDevice) {
        this.airwayDevice = airwayDevice;
    }

    public String getAirwayDevice() {
        return airwayDevice;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getBed() {
        return bed;
    }

    public void setAnaesthetic(String anaesthetic) {
        this.anaesthetic = anaesthetic;
    }

    public String getAnaesthetic() {
        return anaesthetic;
    }

    /**
     * The body is empty; anaesthetic changes only through setAnaesthetic.
     */
    public void ignoreAnaestheticInput(String input) {
    }

    public String getTriage() {
        return triage;
    }
    /**
     * The body is empty, so airwayDevice is left untouched.
     */
    public void ignoreAirwayInput(String input){

    }
    public String getPatientId() {
        return patientId;
    }

    public void setTriage(String triage) {
        this.triage = triage;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * The body is empty; notes changes only through setNotes.
     */
    public void ignoreNotesInput(String input) {
    }
}
